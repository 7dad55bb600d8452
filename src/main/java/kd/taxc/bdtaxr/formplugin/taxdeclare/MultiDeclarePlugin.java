/*
 * Drives a tax declaration sheet that is embedded in a parent view and shares its state with that
 * parent through two page caches. afterCreateNewData builds the request model, copies the parent's
 * cached template, data and field types, then either reuses them or reloads and recalculates the
 * data. It parses the template, evaluates check formulas and risk warnings, and renders everything
 * through TaxDeclarePluginService.loadPageMulti. customEvent dispatches client events. A cell edit
 * is stored under "changeDataParams" and a "changeDataFunc" client callback then drives
 * changeDataBusiness, which reruns the formulas and re-renders. Dynamic rows are added or removed
 * through addRowBusiness and the delete methods. saveClick validates and persists the working data
 * held under "updata_cellid_save" and "updata_cellid".
 */
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.taxc.bdtaxr.business.constant.CheckFailTypeEnum;
import kd.taxc.bdtaxr.business.constant.TaxDeclareConstant;
import kd.taxc.bdtaxr.business.domain.CheckResultDto;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.business.service.taxdeclare.ChangeDataService;
import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.BaseDataServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.ChangeDataServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.RiskDataServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.SavetaxDeclareServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.DeclareReportLockFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service.DeclareReportLockService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.ButtonCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.ButtonCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.DeclareDynamicRowCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.DeclareReportCalculateFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.DeclareReportHideFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.DeclareReportSaveFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.DeclareReportTreeFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;
import kd.taxc.bdtaxr.common.constant.TaxAppEnum;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.enums.DeclareServiceEnum;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckHandler;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.verify.CheckResult;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.taxdeclare.AbstractTaxDeclarePluginNew;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.helper.LicenseCheckServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.DeclareDataCheckVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.LoadDeclareDataVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.TctrcwarningVo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 多组织申报模板插件
 */
public class MultiDeclarePlugin extends AbstractTaxDeclarePluginNew {
	private static Log LOGGER = LogFactory.getLog(MultiDeclarePlugin.class);
	/**
	 * Format string ending in "_%s" from which the five parent-cache keys below are made, e.g.
	 * uniKey "U1" gives "U1_%s" and then "U1_showData"; only getRequestModel assigns it, and only
	 * on the branch that builds the request from the show parameters.
	 */
	private String cacheBaseKey;
	/**
	 * Parent-cache key of the request model; with the other four keys below it is also stored in
	 * the page cache under "keyMap", which later handlers read instead of these fields because the
	 * fields are only set while a request is being built.
	 */
	private String cacheDeclareRequestKey;
	/**
	 * Parent-cache key of the DeclareResponseModel that holds data, dynamic rows and formulas;
	 * saveClick rewrites it after a successful save.
	 */
	private String cacheDeclareResponseKey;
	/**
	 * Parent-cache key of the cell-id to EntityField map used to format values by field type.
	 */
	private String cacheEntityFieldsKey;
	/**
	 * Parent-cache key of the parsed TemplateVo, written by getTemplate.
	 */
	private String cacheHtmlTemplateKey;
	/**
	 * Parent-cache key of the display-form cell values; saveClick removes it so the next load
	 * recalculates.
	 */
	private String cacheShowDataKey;
	/**
	 * This form's own cache, taken in initialize; nearly every handler reads its state from here
	 * rather than from fields.
	 */
	private IPageCache pageCache;
	/**
	 * Cache of the parent view; set at the start of afterCreateNewData and set again in
	 * changeDataBusiness, saveClick and getTemplate, and it must be set before getRequestModel
	 * reads the parent's cached request.
	 */
	private IPageCache parentPageCache;
	/**
	 * Rendering control handed to every LoadDeclareDataVo so loadPageMulti can push the sheet to
	 * the client.
	 */
	private CustomControl control;
	/**
	 * Template-type save-check handler; closedCallBack assigns it just before duplicatCheck calls
	 * its dynCheck.
	 */
	private TaxDeclareCheckHandler checkHandler;

	/**
	 * Extension services below are made per template type by their factories; a null result means
	 * that template type has no such extension and the step is skipped.
	 */
	private DeclareReportTreeService declareReportTreeService;
	private DeclareReportSaveService declareReportSaveService;
	private DeclareReportHideService declareReportHideService;
	private DeclareReportLockService declareReportLockService;
	private DeclareReportCalculateService declareReportCalculateService;

	/**
	 * Service instances used for dynamic-row data, base-data display values, row add/delete and
	 * risk queries.
	 */
	private TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();
	/**
	 * Static, so one instance serves every plugin instance; used to store risk items when a sheet
	 * is opened read-only.
	 */
	private static SavetaxDeclareService savetaxDeclareService = new SavetaxDeclareServiceImpl();
	private BaseDataService baseDataService = new BaseDataServiceImpl();
	private ChangeDataService changeDataService = new ChangeDataServiceImpl();
	private RiskDataService riskDataService = new RiskDataServiceImpl();

	@Override
	public void registerListener(EventObject e) {
		// Listens for item clicks on the "toolbarap" toolbar.
		this.addItemClickListeners(new String[] { "toolbarap" });
	}

	@Override
	public String getAttachmentFieldName() {
		// Key of the attachment field, returned through the overridden accessor for the inherited
		// attachment handling used by showAttachment and saveAttachment.
		return "attachmentpanelap";
	}

	@Override
	public String getAttachmentPanelName() {
		// Key of the panel that holds the attachment area.
		return "attachmentflex";
	}

	@Override
	public void initialize() {
		// Taken here so that every later event handler of this instance can use the same cache and
		// control references.
		this.pageCache = getPageCache();
		this.control = (CustomControl) this.getControl(TaxDeclareConstant.CUSTOM_CONTROL);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Must come first: getRequestModel reads the parent's cached request through this field,
		// and every copy below reads from it.
		parentPageCache = getView().getParentView().getPageCache();

		try {
			long t1 = System.currentTimeMillis();

			// Besides returning the request, this fills the cache-key fields that the parent-cache
			// reads below depend on, so it has to run before them.
			DeclareRequestModel requestModel = getRequestModel();

			long t2 = System.currentTimeMillis();
			if (requestModel == null) {
				return;
			}

			// Copies the parent's last known entity fields, template, show data and response into
			// fixed local keys, so a sheet reopened under the same parent can start from that
			// state without reloading.
			pageCache.put("entity_field_map", parentPageCache.get(cacheEntityFieldsKey));
			pageCache.put("htmlTemplate", parentPageCache.get(cacheHtmlTemplateKey));
			pageCache.put("showData", parentPageCache.get(cacheShowDataKey));
			pageCache.put("declareData", parentPageCache.get(cacheDeclareResponseKey));
			// Edits the parent kept under "updata_cellid_parent" are merged into this page's
			// "updata_cellid"; with putAll the parent's value wins for a cell present in both, and
			// when nothing is cached locally the parent's entry is copied as is.
			if(null != parentPageCache.get("updata_cellid_parent")){
				Map<String, String> updataCellMap = TreeUtils.getCache(pageCache, "updata_cellid", Map.class);
				if(updataCellMap != null ){
					updataCellMap.putAll(TreeUtils.getCache(parentPageCache, "updata_cellid_parent", Map.class));
					TreeUtils.putCache(pageCache, "updata_cellid", updataCellMap);
				}else{
					pageCache.put("updata_cellid", parentPageCache.get("updata_cellid_parent"));
				}
			}
			// Read back as typed objects; any of them is null when the parent had nothing cached
			// under its key.
			Map<String, String> showData = TreeUtils.getCache(pageCache, "showData", Map.class);
			TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
			DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);

			long t3 = System.currentTimeMillis();
			// typeMap starts null so queryData builds its own on a refresh; it is then filled
			// lazily further down.
			List<Map<String, String>> checkFormulaList = null;
			Map<String, EntityField> typeMap = null;
			long t4 = System.currentTimeMillis();

			LOGGER.info("初始化参数耗时：{}", t2 - t1);
			LOGGER.info("加载树耗时：{}", t3 - t2);
			LOGGER.info("查数据类型耗时：{}", t4 - t3);
			// Reloads when a recalculation is requested, when no show data was cached (first open,
			// or after saveClick dropped it), or when the request came back from a "cancel";
			// otherwise the cached show data, template and response are reused as they are.
			if ( requestModel.getRefresh() || showData == null || showData.size() == 0 || "cancel".equals(requestModel.getCustomEvent())) {
				responseModel = queryData(requestModel, typeMap);

				// Validates the loaded response against the request before any of its data is
				// used.
				TaxDeclarePluginService.checkResponse(requestModel, responseModel);
				//缓存原始数据
				getCache().put("resultData", SerializationUtils.toJsonString(responseModel.getData()));
				// A response without data starts from an empty map, so the formatting below always
				// gets a map.
				showData = responseModel.getData() == null ? new HashMap(0) : responseModel.getData();
				// Adds base-data display entries to the raw values before they are converted to
				// display form.
				baseDataService.queryBaseDataMulti(showData, responseModel.getData(), responseModel.getDynRowList(), requestModel, responseModel.getAllFormulas().getCelltypeFormulas());
				//获取申报表展示的值
				if(typeMap == null){
					// Field types have to come from the dynamic row list of this response, because
					// dynamic rows add cells that the base template does not have.
					typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
				}
				// GET_DECLARE_SHOW_DATA turns stored values into display values using each cell's
				// cell-type formula and field type; a null result ends the load with an error
				// notice.
				showData = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, showData, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
				if (showData == null) {
					this.getView().showErrorNotification("data error！");
					return;
				}

				// Rebuilds the template with the hide and lock rules for the freshly loaded data;
				// the cached TemplateVo, or a new one, receives the new template text, dynamic
				// rows and show items.
				template = handleTemplate(requestModel, showData, template, responseModel,typeMap);
			}

			//后处理公式向数据中追加信息(基础资料下拉)
			baseDataService.queryBaseDataMulti(showData, responseModel.getData(), responseModel.getDynRowList(), requestModel, responseModel.getAllFormulas().getCelltypeFormulas());

			Map<String, Object> treeData = null;
			// Only template types with a tree extension get a tree; otherwise treeData stays null
			// and nothing is cached under "treeData".
			declareReportTreeService = DeclareReportTreeFactory.createHandler(requestModel.getTemplateType());
			if (declareReportTreeService != null) {
				//加载树
				treeData = declareReportTreeService.loadTreeByCurrentData(requestModel, responseModel, (String) this.getView().getFormShowParameter().getCustomParam("sheetname"),(String) getParentViewCustomParam("datatype"),showData);
				// saveClick reads "treeData" back and hands it to the save extension.
				TreeUtils.putCache(pageCache, "treeData", treeData);
			}

			//检测公式
			Map<String, List<FormulaVo>> checkFormulas = DeclareReportHelpService.getCheckFormulas(requestModel, responseModel, template.getShowItems());
			if(typeMap == null){
				typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
			}
			// Evaluates the check formulas against the display data; the resulting list goes to
			// the page and, in read mode, to the risk store.
			checkFormulaList = (List<Map<String, String>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CAL_CHECK_FORMULAS, requestModel, showData, checkFormulas,typeMap);


			//风险提示
			TctrcwarningVo riskResult = TaxDeclarePluginService.getRiskResult(requestModel);
			//风险数据缓存
			TreeUtils.putCache(pageCache, "riskResultMap", riskResult);
			//查看时保存风险数据
			if ("read".equals(requestModel.getOperation())) {
				// In read mode the check results and warnings are stored against the sheet id,
				// with the fixed type code 2.
				savetaxDeclareService.saveRiskItem(String.valueOf(requestModel.getId()), checkFormulaList,
						riskResult.getTctrcwarning(), 2);
			}

			// Both caches get the same field types and show data, so the parent and later events
			// on this page work from one state; the parent also receives the dynamic row list.
			TreeUtils.putCache(pageCache, "entity_field_map", typeMap);
			TreeUtils.putCache(parentPageCache, cacheEntityFieldsKey, typeMap);
			TreeUtils.putCache(pageCache, "showData", showData);
			TreeUtils.putCache(parentPageCache, cacheShowDataKey, showData);
			TreeUtils.putCache(parentPageCache, "dynRowList", responseModel.getDynRowList());

			LoadDeclareDataVo loadDeclareDataVo = new LoadDeclareDataVo(showData, checkFormulaList, riskResult, requestModel, responseModel, template, control, treeData, typeMap);
			// Renders data, check results, risk, template and tree in one pass.
			TaxDeclarePluginService.loadPageMulti(loadDeclareDataVo);

			DeclareTable declareTable = MultiTableEnum.getDeclareTable(requestModel.getModelId());
			// Attachments are shown for the model's main table keyed by the response id.
			this.showAttachment(declareTable.getMainTable(), responseModel.getId().toString(), requestModel.getOperation(), requestModel.getTemplateType());

			// The parent gets the show data as JSON and a client callback named by the selected
			// sheet id, or "0" before any sheet was selected; sendFormAction delivers those
			// actions to the parent view.
			if(null != this.getView().getParentView()){
				this.getView().getParentView().getPageCache().put("showData",SerializationUtils.toJsonString(showData));
				this.getView().getParentView().addClientCallBack(null == this.getPageCache().get("sheetid") ? "0" : this.getPageCache().get("sheetid"), 0);
				this.getView().sendFormAction(this.getView().getParentView());
			}
		}catch (KDBizException ex){
            LOGGER.error(ex.getMessage());
            this.getView().getParentView().showErrorNotification(ex.getMessage());
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}

	/**
	 * Hidden rows are taken from two sources and merged, e.g. hideRow gives ["a"] and
	 * hideRowByRequestModel gives ["b"], which yields ["a","b"]; when hideRow is null a new list
	 * holds only ["b"]. Hidden rows by number, hidden columns, notes and sheets, plus locked cell
	 * keys, are then all passed to getTemplate, and the result is parsed again against the
	 * calculated response.
	 */
	private TemplateVo handleTemplate(DeclareRequestModel requestModel, Map<String, String> showData,
									  TemplateVo template,DeclareResponseModel responseModel,Map<String, EntityField> typeMap) {
		List<String> hideRows = null;
		Map<String, List<Integer>> hideRowByRowNum = null;
		List<String> hideCols = null;
		List<String> hideModificationNotes = null;
		List<String> hideSheets = null;
		// With no hide extension every hide list stays null and the template is parsed without
		// hiding anything.
		declareReportHideService = DeclareReportHideFactory.createHandler(requestModel.getTemplateType());
		if (declareReportHideService != null) {
			//行如果不需要显示,【显示列表】删除模板的行
			hideRows = declareReportHideService.hideRow(responseModel.getDynRowList());
			hideRowByRowNum = declareReportHideService.hideRowByRowNum(requestModel);
			hideCols = declareReportHideService.hideCol(requestModel);
			List<String> hideRowsByRequestModel = declareReportHideService.hideRowByRequestModel(requestModel);
			//合并hideRow
			if (CollectionUtils.isNotEmpty(hideRowsByRequestModel)) {
				if (hideRows == null) {
					hideRows = new ArrayList<>(hideRowsByRequestModel.size());
				}
				// The merge appends to the list returned by hideRow itself, so that list must
				// accept additions.
				hideRows.addAll(hideRowsByRequestModel);
			}
			hideModificationNotes = declareReportHideService.hideModificationNotes();
			hideSheets = declareReportHideService.hideSheets(requestModel);
		}
		//单元格状态改为只读
		List<String> lockCellKeys = null;
		// Lock extension returns cell keys that the parsed template marks read-only.
		declareReportLockService = DeclareReportLockFactory.createHandler(requestModel.getTemplateType());
		if (declareReportLockService != null) {
			lockCellKeys = declareReportLockService.lockCells(requestModel, responseModel, showData);
		}
		//模版处理转化
		TemplateVo newTemplate = getTemplate(new GetTemplateVo(requestModel, responseModel, hideRows,hideRowByRowNum, hideCols, hideModificationNotes,hideSheets,lockCellKeys));
		//前端模板解析方法处理
		newTemplate = DeclareReportHelpService.parseTemplateByCalResponse(newTemplate, requestModel, responseModel, typeMap);

		// Without a cached template a new TemplateVo is created; otherwise the cached instance is
		// changed in place, so callers that ignore the return value still see the new template
		// through their own reference.
		if (template == null) {
			template = new TemplateVo();
		}

		// Only template text, dynamic rows and show items are replaced; every other field of a
		// cached template keeps its value.
		template.setTemplate(newTemplate.getTemplate());
		template.setDynamicRow(newTemplate.getDynamicRow());
		template.setShowItems(newTemplate.getShowItems());
		return template;
	}

	private Object getParentViewCustomParam(String key){
		// Returns null when this form has no parent, so callers get no "datatype" in that case.
		if(this.getView().getParentView() != null){
			return this.getView().getParentView().getFormShowParameter().getCustomParam(key);
		}
		return null;
	}

	@Override
	public void customEvent(final CustomEventArgs e) {

		String args = e.getEventArgs();
		String eventName = e.getEventName();
		// Client arguments arrive as JSON; the map is read by key in each branch below and, for
		// "changeData", rewritten in place.
		Map<String, Object> argsMap = (Map<String, Object>) SerializationUtils.fromJsonString(args, ConcurrentHashMap.class);

		// Every event relies on the request that afterCreateNewData cached; getRequestModel
		// rebuilds it from the show parameters only if it is missing.
		DeclareRequestModel requestModel = getRequestModel();
		DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
		Map<String, String> showAllMap = TreeUtils.getCache(pageCache, "showData", Map.class);

		// Both the response and the show data must be in the cache; if either is missing the user
		// is told to refresh and the event is ignored.
		if (responseModel == null || showAllMap == null) {
			this.getView().showErrorNotification(ResManager.loadKDString("缓存数据为空，请刷新页面重置！", "MultiDeclarePlugin_0", "taxc-bdtaxr", new Object[0]));
			return;
		}
		// Field types are rebuilt from the cached dynamic rows on each event, so rows added or
		// removed earlier are included.
		Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
		// Working data under "updata_cellid_save", loaded from the response when nothing was
		// cached yet.
		Map<String, String> currentMap = getCurrentMap();

		if("changeData".equals(eventName)){
			String cellKey = (String) argsMap.getOrDefault("cellKey","");
			// Percent cells arrive with a trailing "%" on both key and value, e.g. key "C%" with
			// value "12%" becomes "C" with "12" before any check or calculation.
			if(cellKey.endsWith("%")){
				argsMap.put("cellKey",cellKey.replace("%",""));
				String value = (String) argsMap.get("value");
				argsMap.put("value",value.replace("%",""));
			}
			Map<String, FormulaVo> celltypeFormulas = null;
			if(responseModel != null && responseModel.getAllFormulas() != null) {
				celltypeFormulas = responseModel.getAllFormulas().getCelltypeFormulas();
			}
			// CHECK_DECLARE_DATA validates the new value against the cell's type formula; a
			// message is shown, but the change is still processed.
			String msg = (String) DeclareServiceEnum.getMethod(DeclareServiceEnum.CHECK_DECLARE_DATA, argsMap, celltypeFormulas,typeMap);
			if(!StringUtils.isEmpty(msg)){
				this.getView().showErrorNotification(msg);
			}
			//禁用保存信息，变更数据后再保存
			IFormView parentView = this.getView().getParentView();
			if(null != parentView) {
				parentView.setEnable(false, "save");
				this.getView().sendFormAction(parentView);
			}
			//动态行处理
			DeclareDynamicRowCalculateService declareDynamicRowCalculateService = DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
			if (declareDynamicRowCalculateService != null) {
				Map<String, String> changeCellMap = new HashMap<>();
				changeCellMap.put(argsMap.get("cellKey").toString(),argsMap.get("value").toString());
				DeclareDynamicRowCalculateServiceResult declareDynamicRowCalculateServiceResult = declareDynamicRowCalculateService.dynamicRowCalculate
						(changeCellMap, requestModel, responseModel, this);
				if (declareDynamicRowCalculateServiceResult != null) {
					if (declareDynamicRowCalculateServiceResult.getChangeCells() != null) {
						// The extension's changes are merged over the edited cell and cached as
						// "changeDataParams" before the user's own value is written again below.
						changeCellMap.putAll(declareDynamicRowCalculateServiceResult.getChangeCells());
					}
					TreeUtils.putCache(pageCache, "changeDataParams", changeCellMap);
					TreeUtils.putCache(pageCache, "dynRowForAdd", declareDynamicRowCalculateServiceResult.getDynRowForAdd());
					TreeUtils.putCache(pageCache, "dynRowCellListForDel", declareDynamicRowCalculateServiceResult.getDynRowCellListForDel());
				}
			}
			// afterChangeData removes "changeDataParams", so this is normally either the map the
			// extension just cached or nothing, in which case a new map is made.
			Map<String, String> changeDataParams = TreeUtils.getCache(pageCache, "changeDataParams", Map.class);
			if(changeDataParams == null){
				changeDataParams = new HashMap<>(1);
			}

			// Written last, so the user's entered value wins over any value the extension set for
			// the same cell, e.g. extension {C:"5", D:"7"} and user C="9" give {C:"9", D:"7"}.
			changeDataParams.put(argsMap.get("cellKey").toString(),argsMap.get("value").toString());
			TreeUtils.putCache(pageCache, "changeDataParams", changeDataParams);


			// The recalculation is not done in this request: the client answers "changeDataFunc"
			// and clientCallBack then runs changeDataBusiness with the cached map.
			this.getView().addClientCallBack("changeDataFunc");
		} else if ("showAddRemark".equals(eventName)) {
			showAddRemark(argsMap.get("cellKey").toString());
		} else if ("detail".equals(eventName)) {
			showDetail(argsMap, requestModel);
		} else if ("selectSheet".equals(eventName)) {
			// The selected sheet id is kept so the next afterCreateNewData can name its parent
			// callback after it.
			pageCache.put("sheetid", argsMap.get("data").toString());
			if(null != this.getView().getParentView()) {

				// Key built the same way as cacheDeclareRequestKey for the "sdsjt_bd" and
				// "sdsjt_jt" template types when both business values are present: org id, period
				// start, period end, tax system, account set type and "_declareRequest".
				String cacheKey = requestModel.getOrgId() + requestModel.getSkssqq() + requestModel.getSkssqz() + requestModel.getBusinessMap().get("taxsystem") + requestModel.getBusinessMap().get("accountsettype") + "_declareRequest";
				DeclareRequestModel cache = TreeUtils.getCache(this.getView().getParentView().getPageCache(), cacheKey, DeclareRequestModel.class);

				if (cache != null){
					// The parent's cached request is marked with this event name before it is
					// written back to the parent cache, and the parent then gets a client callback
					// named by the sheet id.
					cache.setCustomEvent(eventName);
				}

				TreeUtils.putCache(this.getView().getParentView().getPageCache(), cacheKey, cache);

				this.getView().getParentView().addClientCallBack(argsMap.get("data").toString());
				this.getView().sendFormAction(this.getView().getParentView());
			}
		} else if ("showBaseData".equals(eventName)) {
			// formulaVo carries the formula key (the cell id) and formulaName, a JSON array whose
			// first object's "val" is the entity to pick from.
			Map<String , String> map = (Map<String , String>)argsMap.get("formulaVo");
			String cellId = map.get("formulaKey");
			String value = null ==argsMap.get("value") ? "" : argsMap.get("value").toString();
			String formulaName = map.get("formulaName");
			JSONArray jsonArray = JSONArray.parseArray(formulaName);
			JSONObject o = (JSONObject) jsonArray.get(0);

			//记录缓存单据上的值，用于多选基础资料用
			Map<String , String> baseDataCache = new HashMap<>(1);
			baseDataCache.put(cellId,value);
			TreeUtils.putCache(pageCache,"baseDataCache",baseDataCache);

			String entityId = o.getString("val");
			// Read from one fixed cell of the current data and passed on to the picker parameters.
			String minCompany = currentMap.get("tccit_qysds_zb#1#xxwlqy");
			// For cells of the "tccit_qysds_ext_dyn" area the user must confirm first when the
			// cell, or its companion cell (cell id plus "amount", e.g. "C" gives "Camount"),
			// already has a value; otherwise the picker opens at once.
			if(cellId.startsWith("tccit_qysds_ext_dyn")){
				String beforeValue = currentMap.get(cellId);
				String amountCellId = cellId + "amount";
				String beforeAmountValue = currentMap.get(amountCellId);
				if(TaxDeclarePluginService.StringValueExist(beforeValue) ||
						TaxDeclarePluginService.StringValueExist(beforeAmountValue)){
					Map<String, String> baseParamMap = new HashMap<>();
					baseParamMap.put("cellId", cellId);
					baseParamMap.put("entityId", entityId);
					baseParamMap.put("minCompany", minCompany);
					remindChange(baseParamMap);
				}else {
					showBaseData(cellId, entityId, minCompany,formulaName);
				}
			}else{
				showBaseData(cellId, entityId, minCompany,formulaName);
			}
		} else if ("datahref".equals(eventName)) {
			hyperLinkClick(argsMap, requestModel);
		} else if ("addRow".equals(eventName)) {
			// The dynamic area to extend is taken from argsMap "data"; addRowBusiness adds a blank
			// row, recalculates and caches the result.
			LoadDeclareDataVo loadDeclareDataVo = addRowBusiness(
					requestModel,
					responseModel,
					argsMap,
					currentMap,
					showAllMap,
					typeMap,
					null,
					null
			);

			//业务扩展点，动态行处理(新增行后需要变更部分数值)
			DeclareDynamicRowCalculateService declareDynamicRowCalculateService
					= DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
			// After the add, the extension may ask for more changes, rows or deletions; when the
			// association step returns a result it replaces the one from the add, so only the
			// final state is rendered.
			if(declareDynamicRowCalculateService != null) {
				DeclareDynamicRowCalculateServiceResult declareDynamicRowCalculateServiceResult
						= declareDynamicRowCalculateService.dynamicRowCalculateAfterAddRow((String)argsMap.get("data"), requestModel, responseModel,this);
				if(declareDynamicRowCalculateServiceResult != null) {
					Map<String,Map<String,String>> dynRowForAdd = declareDynamicRowCalculateServiceResult.getDynRowForAdd();
					Map<String,List<Integer>> dynRowCellListForDel = declareDynamicRowCalculateServiceResult.getDynRowCellListForDel();
					Map<String,String> changeCells = declareDynamicRowCalculateServiceResult.getChangeCells();
					LoadDeclareDataVo associatedLoadDeclareDataVo = doDeclareReportDynAreaAssociationService(
							requestModel,
							responseModel,
							argsMap,
							typeMap,
							loadDeclareDataVo,
							dynRowForAdd,
							dynRowCellListForDel,
							changeCells
					);
					if(associatedLoadDeclareDataVo != null) {
						loadDeclareDataVo = associatedLoadDeclareDataVo;
					}
				}
			}
			// addRowBusiness returns null when there are no arguments, and nothing is rendered
			// then.
			if(loadDeclareDataVo != null) {
				TaxDeclarePluginService.loadPageMulti(loadDeclareDataVo);
			}
		} else if ("delRow".equals(eventName) && argsMap.get("data") != null) {
			// List of the deleted row's cells; each entry carries "cellKey", "dynRowNo" and
			// "dynRowCell".
			ArrayList<Map<String, String>> cellsData = (ArrayList) argsMap.get("data");
			//业务扩展点 删除行前处理
			DeclareDynamicRowCalculateService declareDynamicRowCalculateService
					= DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
			if(declareDynamicRowCalculateService != null) {
				DeclareDynamicRowCalculateServiceResult declareDynamicRowCalculateServiceResult
						= declareDynamicRowCalculateService.dynamicRowCalculateAfterDelRow(cellsData, requestModel, responseModel, this);
				if (declareDynamicRowCalculateServiceResult != null) {
					Map<String, Map<String, String>> dynRowForAdd = declareDynamicRowCalculateServiceResult.getDynRowForAdd();
					Map<String, List<Integer>> dynRowCellListForDel = declareDynamicRowCalculateServiceResult.getDynRowCellListForDel();
					Map<String, String> changeCells = declareDynamicRowCalculateServiceResult.getChangeCells();
					//处理删除行关联的变更
					doDeclareReportDynAreaAssociationService(
							requestModel,
							responseModel,
							argsMap,
							typeMap,
							null,
							dynRowForAdd,
							dynRowCellListForDel,
							changeCells
					);
				}
			}
			// The working data is read again rather than reusing currentMap, so the delete starts
			// from what the association step wrote to "updata_cellid_save".
			LoadDeclareDataVo loadDeclareDataVo = deleteRowBusiness(requestModel, responseModel, cellsData, getCurrentMap(),typeMap);
			if (loadDeclareDataVo != null) {
				TaxDeclarePluginService.loadPageMulti(loadDeclareDataVo);
			}
		} else if ("jumptotctrcrisk".equals(eventName)) {
			// "data" holds the id of the risk result to open.
			String tctrcResultId = (String) argsMap.get("data");
			jumpToTctrcRisk(tctrcResultId);
		} else if("dynButtonClick".equals(eventName)){
			// The raw arguments are cached under "CUSTOMARGS" so they are in the page cache while
			// the button service runs with this plugin.
			TreeUtils.putCache(pageCache, "CUSTOMARGS", argsMap);
			ButtonCalculateService buttonCalculateService = ButtonCalculateFactory.createHandler(requestModel.getTemplateType());
			CheckResultDto checkResult = buttonCalculateService.checkButtonCalculate(requestModel, responseModel, this);
			// A passed check recalculates at once and goes through the same "changeDataFunc" round
			// trip as a cell edit.
			if(checkResult.isCheckSuccess()){
				Map<String, String> resultMap = buttonCalculateService.buttonCalculate(requestModel, responseModel, this);
				TreeUtils.putCache(pageCache, "changeDataParams", resultMap);
				this.getView().addClientCallBack("changeDataFunc");
			}else{
				// SHOW_CONFIRM asks the user first; the answer comes back in confirmCallBack under
				// "buttonCalculateCheck", which then does the calculation.
				if(CheckFailTypeEnum.SHOW_CONFIRM == checkResult.getFailType()){
					ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("buttonCalculateCheck", this);
					Map<Integer, String> btnNameMaps = new HashMap<>();
					btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消","MultiDeclarePlugin_5", "taxc-bdtaxr", new Object[0]));
					btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "MultiDeclarePlugin_6", "taxc-bdtaxr", new Object[0]));
					this.getView().showConfirm(checkResult.getFailMessage(),"", MessageBoxOptions.OKCancel, ConfirmTypes.Save,
							confirmCallBacks,btnNameMaps);
				}else if(CheckFailTypeEnum.SHOW_ALERT == checkResult.getFailType()){
					// SHOW_ALERT marked as final only shows the error; otherwise the message is
					// shown as a tip and the calculation still runs.
					if(checkResult.isFailIsFinish()){
						this.getView().showErrorNotification(checkResult.getFailMessage());
					}else{
						this.getView().showTipNotification(checkResult.getFailMessage());
						Map<String, String> resultMap = buttonCalculateService.buttonCalculate(requestModel, responseModel, this);
						TreeUtils.putCache(pageCache, "changeDataParams", resultMap);
						this.getView().addClientCallBack("changeDataFunc");
					}
				}
			}

		}
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		// Only "changeDataFunc" is handled; it is raised by customEvent and confirmCallBack after
		// they cache "changeDataParams", and a null map, e.g. from a button service that was
		// missing, is skipped.
		if("changeDataFunc".equals(e.getName())){
			Map<String, String> changeDataParams = TreeUtils.getCache(pageCache,"changeDataParams", Map.class);
			if(changeDataParams != null) {
				changeDataBusiness(changeDataParams);
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		Object returnObj = event.getReturnData();
		// The remark dialog returns the cell id and its remark text, which are stored in the
		// cached remark map.
		if ((returnObj != null) && ("bdtaxr_declare_remark".equals(event.getActionId()))){
			Map<String , Object> returnData = (Map<String , Object>)returnObj;
			String cellId = (String)returnData.get("cellid");
			String remark = (String)returnData.get("remark");
			changeRemark(cellId,remark);
		}else if(event.getActionId().startsWith("showBaseData")
				&& returnObj != null){
			ListSelectedRowCollection returnList = (ListSelectedRowCollection) returnObj;
			if(!returnList.isEmpty()){
				// At most 100 picked rows are accepted; a larger selection is rejected before
				// anything changes.
				if(returnList.size() > 100){
					this.getView().showErrorNotification(ResManager.loadKDString("多选基础资料最大选择行数100行。", "MultiDeclarePlugin_10","taxc-bdtaxr", new Object[0]));
					return;
				}
				Map<String, String> dataMap = TreeUtils.getCache(pageCache,"baseDataCache", Map.class);
				DeclareRequestModel requestModel = TreeUtils.getCache(this.pageCache, "declareRequest", DeclareRequestModel.class);
				DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
				Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
				Map<String, String> showAllMap = TreeUtils.getCache(this.pageCache, "showData", Map.class);
				Map<String, Map<String, String>> vriableKeysCollectionMap = responseModel.getVariableKeys();//公式参与的单元格Id


				Map<String, String> variableKeyMap = new HashMap<>(1);
				String cellId = "";
				String beforeValue = "";
				// baseDataCache holds the single entry written when the picker was opened, so
				// after this loop cellId and beforeValue describe that cell, and variableKeyMap
				// holds the cells whose formulas use it.
				for (Map.Entry entry:dataMap.entrySet()) {
					cellId = entry.getKey().toString();
					 beforeValue = entry.getValue().toString();
					if (vriableKeysCollectionMap.get(cellId) != null){
						variableKeyMap.putAll(vriableKeysCollectionMap.get(cellId));
					}
				}

				//多选基础资料以“、”拼接成字符串
				String value = returnList.stream().map(row -> row.getPrimaryKeyValue().toString()).collect(Collectors.joining("、"));
				String number = returnList.stream().map(row -> row.getNumber()).collect(Collectors.joining("、"));
				// Picking exactly the ids that are already stored, in the same order, changes
				// nothing.
				if(value.equals(beforeValue)){//如果选中的是原有的数据，直接返回不处理
					return;
				}
				Map<String, String> currentMap = getCurrentMap();

				// Must be set before duplicatCheck, which calls dynCheck on it.
				checkHandler = TaxDeclareCheckFactory.createHandler(requestModel.getTemplateType());
				//数据录入前判断优惠项目添加后的重复校验
				if (!duplicatCheck(cellId,value,number))
				{
					return;
				}
				// The cell gets the new joined ids; changCellMap converts the value to display
				// form, records it as a user edit under "updata_cellid" and returns it to be
				// merged into the working data.
				dataMap.put(cellId,value);
				Map<String, String> changCellMap = changCellMap(dataMap,responseModel.getAllFormulas().getCelltypeFormulas(),typeMap);
				currentMap.putAll(changCellMap);

				//数据改变后，重新计算联动公式依赖的数据
				Map<String, String> showData = changeData(currentMap,responseModel,requestModel,variableKeyMap,typeMap);
				TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);

				//业务扩展点，动态行处理（变更项目关联动态行数据改动）
				DeclareDynamicRowCalculateService declareDynamicRowCalculateService
						= DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
				// Dynamic-row changes caused by the new choice go to cache keys that
				// afterChangeData reads and removes.
				if(declareDynamicRowCalculateService != null){
					DeclareDynamicRowCalculateServiceResult declareDynamicRowCalculateServiceResult
							= declareDynamicRowCalculateService.dynamicRowCalculate(changCellMap, requestModel,responseModel,this);
					if(declareDynamicRowCalculateServiceResult != null) {
						if (declareDynamicRowCalculateServiceResult.getChangeCells() != null) {
							Map<String, String> dynChangeCellMap = new HashMap<>(declareDynamicRowCalculateServiceResult.getChangeCells());
							TreeUtils.putCache(pageCache, "dynRowChangeDataParams", dynChangeCellMap);
						}
						TreeUtils.putCache(pageCache, "dynRowForAdd", declareDynamicRowCalculateServiceResult.getDynRowForAdd());
						TreeUtils.putCache(pageCache, "dynRowCellListForDel", declareDynamicRowCalculateServiceResult.getDynRowCellListForDel());
					}
				}


				// Unlike changeDataBusiness, this path does not rebuild the tree or sync the
				// parent cache.
				LoadDeclareDataVo loadDeclareDataVo = afterChangeData(requestModel,responseModel,typeMap,showAllMap,template,currentMap,variableKeyMap,showData);
				TaxDeclarePluginService.loadPageMulti(loadDeclareDataVo);
			}
		}else if(null != returnObj && "cell_click_popup".equals(event.getActionId())){
			// The popup returns the cell id and the adjusted amount under "adjustsumamout", which
			// becomes a one-cell change.
			Map<String, Object> returnData = (Map<String, Object>)returnObj;
			String cellId = (String)returnData.get("cellid");
			String value = (String)returnData.get("adjustsumamout");
			Map<String, String> changeCellMap = new HashMap<>(1);
			changeCellMap.put(cellId, value);

			DeclareRequestModel requestModel = getRequestModel();
			DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
			//业务扩展点，动态行处理（变更项目关联动态行数据改动）
			DeclareDynamicRowCalculateService declareDynamicRowCalculateService
					= DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
			if(declareDynamicRowCalculateService != null){
				DeclareDynamicRowCalculateServiceResult declareDynamicRowCalculateServiceResult
						= declareDynamicRowCalculateService.dynamicRowCalculate(changeCellMap, requestModel,responseModel,this);
				if(declareDynamicRowCalculateServiceResult != null) {
					if (declareDynamicRowCalculateServiceResult.getChangeCells() != null) {
						Map<String, String> dynChangeCellMap = new HashMap<>(declareDynamicRowCalculateServiceResult.getChangeCells());
						TreeUtils.putCache(pageCache, "dynRowChangeDataParams", dynChangeCellMap);
					}
					TreeUtils.putCache(pageCache, "dynRowForAdd", declareDynamicRowCalculateServiceResult.getDynRowForAdd());
					TreeUtils.putCache(pageCache, "dynRowCellListForDel", declareDynamicRowCalculateServiceResult.getDynRowCellListForDel());
				}
			}
			// Runs the recalculation directly instead of through the client round trip used for
			// edits.
			changeDataBusiness(changeCellMap);
		}


	}

	private void changeRemark(String cellId, String remark) {
		// Remarks per cell id are kept in "remark_data", which saveClick passes on as the remark
		// map.
		Map<String, String> remarkMap = TreeUtils.getCache(pageCache,"remark_data", Map.class);
		if(remarkMap == null){
			remarkMap = new HashMap<>(16);
		}
		// Both the cell id and the remark text must be non-empty; otherwise the cache is left
		// unchanged, so a blank remark does not clear an existing one.
		if(StringUtils.isNotEmpty(cellId) && StringUtils.isNotEmpty(remark)) {
			remarkMap.put(cellId,remark);
			TreeUtils.putCache(pageCache, "remark_data", remarkMap);
		}
	}

	/**
	 * Bulk form of the above: all given entries are merged over the cached remarks, and an empty
	 * or null map changes nothing.
	 */
	private void changeRemark(Map<String, String> remark) {
		Map<String, String> remarkMap = TreeUtils.getCache(pageCache,"remark_data", Map.class);
		if(remarkMap == null){
			remarkMap = new HashMap<>(16);
		}
		if(!ObjectUtils.isEmpty(remark)) {
			remarkMap.putAll(remark);
			TreeUtils.putCache(pageCache, "remark_data", remarkMap);
		}
	}


	/**
	 * Applies a set of cell changes: it converts them and records them as user edits, reruns the
	 * dependent formulas, reloads the tree, reparses the template, computes checks and display
	 * data, renders, and finally syncs the parent and enables its save button again.
	 */
	private void changeDataBusiness(Map<String, String> changeCellMap){

		DeclareRequestModel requestModel = TreeUtils.getCache(pageCache,"declareRequest", DeclareRequestModel.class);

		DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
		Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
		Map<String, String> keyMap = TreeUtils.getCache(pageCache,"keyMap", Map.class);
		Map<String, String> showAllMap = TreeUtils.getCache(pageCache,"showData", Map.class);
		TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
		Map<String, String> currentMap = getCurrentMap();
		Map<String, Map<String, String>> vriableKeysCollectionMap = responseModel.getVariableKeys();//公式参与的单元格Id
		// Union of the dependents of each changed cell, e.g. changing A where variableKeys[A] is
		// {B, C} gives {B, C}; changeData recalculates only these.
		Map<String, String> variableKeyMap = new HashMap<>(1);
		Map<String, String> changeData = new HashMap<>(changeCellMap.size());
		for(Map.Entry entry:changeCellMap.entrySet()) {
			String cellId = entry.getKey().toString();
			String value = entry.getValue().toString();
			changeData.put(cellId, value);

			if (vriableKeysCollectionMap.get(cellId) != null) {
				variableKeyMap.putAll(vriableKeysCollectionMap.get(cellId));
			}
		}
		// Converted values are merged into "updata_cellid", so saveClick later sees them as user
		// changes.
		Map<String, String> changCellMap = changCellMap(changeData, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		currentMap.putAll(changCellMap);
		//数据改变后，重新计算联动公式依赖的数据
		Map<String, String> showData = changeData(currentMap, responseModel, requestModel, variableKeyMap, typeMap);
		Map<String, Object> treeData = null;
		declareReportTreeService = DeclareReportTreeFactory.createHandler(requestModel.getTemplateType());
		// The tree is rebuilt from the recalculated data, since hide and lock rules and totals may
		// depend on it.
		if (declareReportTreeService != null) {
			//加载树
			treeData = declareReportTreeService.loadTreeByCurrentData(requestModel, responseModel, (String) this.getView().getFormShowParameter().getCustomParam("sheetname"),(String) getParentViewCustomParam("datatype"),showData);
			TreeUtils.putCache(pageCache, "treeData", treeData);
		}

		// The return value is ignored: the cached template instance is updated in place and handed
		// to afterChangeData below.
		handleTemplate(requestModel,showData,template,responseModel,typeMap);

		LoadDeclareDataVo loadDeclareDataVo = afterChangeData(requestModel, responseModel, typeMap, showAllMap, template, currentMap, variableKeyMap, showData);
		TaxDeclarePluginService.loadPageMulti(loadDeclareDataVo);

		if(this.getView().getParentView() != null){
			//同步最新数据到父页面缓存
			parentPageCache = getView().getParentView().getPageCache();
			// The parent gets both the JSON copies and the typed show data under the key stored in
			// keyMap, so a reopened sheet starts from the edited values.
			parentPageCache.put("showData",SerializationUtils.toJsonString(showData));
			parentPageCache.put("dynRowList",SerializationUtils.toJsonString(responseModel.getDynRowList()));
			TreeUtils.putCache(parentPageCache, keyMap.get("cacheShowDataKey"), showData);
			this.getView().getParentView().addClientCallBack("0", 0);
			this.getView().sendFormAction(this.getView().getParentView());

			//重新启用保存按钮
			IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
			parentView.setEnable(true, "save");
			this.getView().sendFormAction(parentView);
		}
	}

	private LoadDeclareDataVo afterChangeData(DeclareRequestModel requestModel,
											  DeclareResponseModel responseModel,
											  Map<String, EntityField> typeMap,
											  Map<String, String> showAllMap,
											  TemplateVo template,
											  Map<String, String> currentMap,
											  Map<String, String> variableKeyMap,
											  Map<String, String> showData){
		//数据改变后，重新计算校验公式
		Map<String, List<FormulaVo>> checkFormulas = (Map<String, List<FormulaVo>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CHECK_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		List<Map<String, String>> checkFormulaList = (List<Map<String, String>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CAL_CHECK_FORMULAS, requestModel, showData, checkFormulas, typeMap);
		//单独用新转换后的数据做转换
		baseDataService.queryBaseDataMulti(showData, responseModel.getData(), responseModel.getDynRowList(),requestModel, responseModel.getAllFormulas().getCelltypeFormulas());
		Map<String, String> changeShowData = new HashMap<>(1);
		for (String key:variableKeyMap.keySet()) {
			changeShowData.put(key, showData.get(key));
		}
		// Display values are produced from the full recalculated data.
		changeShowData = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, showData, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		// The recalculated data becomes the working data before the display values are merged into
		// it.
		TreeUtils.putCache(pageCache, "updata_cellid_save", showData);
		showData.putAll(changeShowData);
		// Cells not in the recalculated data keep their earlier display values in the cached show
		// data.
		showAllMap.putAll(showData);
		TreeUtils.putCache(pageCache, "showData", showAllMap);
		TreeUtils.putCache(pageCache, "declareData", responseModel);
		// Removing the pending change map makes the next edit in customEvent start from an empty
		// map.
		TreeUtils.removeCache(pageCache, "changeDataParams");

		// Risk warnings are not queried again; the result cached at load is reused.
		TctrcwarningVo riskResult = TreeUtils.getCache(pageCache, "riskResultMap", TctrcwarningVo.class);
		LoadDeclareDataVo loadDeclareDataVo = new LoadDeclareDataVo(showAllMap, checkFormulaList, riskResult, requestModel, responseModel, template, control, null, typeMap);

		//业务扩展点，动态行处理（变更项目关联动态行数据改动）
		DeclareDynamicRowCalculateService declareDynamicRowCalculateService
				= DeclareDynamicRowCalculateFactory.createHandler(requestModel.getTemplateType());
		if(declareDynamicRowCalculateService != null){
			// Extension outputs cached by earlier steps are read and removed so that each is
			// applied only once; a null argsMap is acceptable because addRowBusiness then gets the
			// area key explicitly.
			Map<String,Map<String,String>> dynRowForAdd = TreeUtils.getCache(pageCache, "dynRowForAdd", Map.class);
			Map<String,List<Integer>> dynRowCellListForDel = TreeUtils.getCache(pageCache, "dynRowCellListForDel", Map.class);
			Map<String,String> changeCellMap
					= TreeUtils.getCache(pageCache, "dynRowChangeDataParams", Map.class);
			TreeUtils.removeCache(pageCache, "dynRowForAdd");
			TreeUtils.removeCache(pageCache, "dynRowCellListForDel");
			TreeUtils.removeCache(pageCache, "dynRowChangeDataParams");
			LoadDeclareDataVo associatedLoadDeclareDataVo = doDeclareReportDynAreaAssociationService(
					requestModel,
					responseModel,
					null,
					typeMap,
					loadDeclareDataVo,
					dynRowForAdd,
					dynRowCellListForDel,
					changeCellMap
			);
			if(associatedLoadDeclareDataVo != null) {
				loadDeclareDataVo = associatedLoadDeclareDataVo;
			}
		}
		return loadDeclareDataVo;
	}

	/**
	 * Adds one row to a dynamic area: it extends the template from the area's last row, adds a
	 * data row, fills values, regenerates formulas and their dependency sets, recalculates,
	 * checks, formats and caches. newDynData holds preset values from an extension; dynamicRowNo
	 * overrides argsMap "data", and with both null the method returns null.
	 */
	private LoadDeclareDataVo addRowBusiness(
			DeclareRequestModel requestModel,
			DeclareResponseModel responseModel,
			Map<String, Object> argsMap,
			Map<String, String> currentMap,
			Map<String, String> showAllMap,
			Map<String, EntityField> typeMap,
			Map<String,String> newDynData,
			String dynamicRowNo
	) {
		if(dynamicRowNo == null) {
			if (argsMap == null) {
				return null;
			}
			dynamicRowNo = (String) argsMap.get("data");
		}
		TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
		boolean addTemplate = false;
		DynamicRowModel dynamicRow = null;
		// The template is extended only when the response has an area with this number and a
		// non-empty row list; with several matches the last one is used.
		for (DynamicRowModel m : responseModel.getDynRowList()) {
			if (dynamicRowNo.equals(m.getDynRowNo()) && m.getRowList() != null && m.getRowList().size() > 0) {
				dynamicRow = m;
				addTemplate = true;
			}
		}
		if(addTemplate){
			template = changeDataService.addTemplateRow(template, dynamicRow);
		}
		Map<String, List<List<Cell>>> dynRow = template.getDynamicRow();
		// The last existing row of the area is the prototype, so the new row gets the same cell
		// layout.
		List<List<Cell>> listRow = dynRow != null ? dynRow.get(dynamicRowNo) : new ArrayList<>(0);
		List<Cell> list = listRow.size() > 0 ? listRow.get(listRow.size() - 1) : new ArrayList<>(0);
		List<Map<String, Object>> listKeyValue = new ArrayList<>(list.size());
		List<String> cellList = new ArrayList<>(list.size());
		// Only dynamic-row cells get values; each starts as "" unless newDynData supplies one.
		for(Cell el:list){
			if(el == null || !el.isDynRowCell()){
				continue;
			}
			String cellKey = el.getCellKey();
			cellList.add(cellKey);
			Object value = "";
			if(newDynData != null && newDynData.get(cellKey) != null){
				value = newDynData.get(cellKey);
			}
			Map<String, Object> keyValue = new HashMap<>(1);
			keyValue.put("cellKey", cellKey);
			keyValue.put("value", value);
			listKeyValue.add(keyValue);
		}
		// The prototype's first cell key tells addDataRow where the new data row belongs.
		String matchKey = list.get(0).getCellKey();
		//加一行
		changeDataService.addDataRow(responseModel, currentMap, listKeyValue, matchKey);
		// Field types are recomputed because the dynamic row list now includes the new row's
		// cells.
		typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
		//对应行的值挨个赋值
		for (Map<String, Object> el : listKeyValue) {
			String cellKey = el.get("cellKey").toString();
			Object value = el.get("value");
			// Each new value is stored in the format of its cell's field type.
			currentMap.put(cellKey, DataFormatUtils.dataFormatByFieldType(value, typeMap.get(cellKey)));
		}

		//重新收集公式
		FormulaCollectionVo allFormulas = (FormulaCollectionVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, requestModel, responseModel.getDynRowList());
		Map<String,FormulaVo> cellTypeFormulas = (Map<String,FormulaVo>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CELLTYPE_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		allFormulas.setCelltypeFormulas(cellTypeFormulas);
		responseModel.setAllFormulas(allFormulas);
		Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
		Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();
		//收集公式变量
		Map<String, Map<String, String>> variableKeys = new HashMap<>(1);
		// For each key in qformulas, calValues collects the cells its formula depends on.
		for (String key : qformulasMap.keySet()) {
			Map<String, String> v = new HashMap<>();
			TaxDeclarePluginService.calValues(qformulasMap, formulaVoMap, key, v);
			variableKeys.put(key, v);
		}
		Map<String, String> variableKeyMap = new HashMap<>();
		// Dependents of each new cell that has a formula go into the recalculation set; cells
		// without a formula add nothing.
		cellList.forEach(c -> {
			//不存在公式不做取变量初始值
			boolean noneOrPformula
					= formulaVoMap.get(c) == null;
			if (variableKeys.get(c) != null && !noneOrPformula) {
				variableKeyMap.putAll(variableKeys.get(c));
			}
		});
		// A new cell with a formula is added as its own entry when it is not there yet, e.g. new
		// cell N depending on P gives {P, N}, so N itself is computed too.
		cellList.forEach(c -> {
			//不存在公式不做取变量初始值
			boolean noneOrPformula = formulaVoMap.get(c) == null;
			if (variableKeyMap.get(c) == null &&!noneOrPformula){
				variableKeyMap.put(c,c);
			}
		});
		//根据变更数据重算依赖公式
		currentMap = changeData(currentMap,responseModel,requestModel,variableKeyMap,typeMap);
		responseModel.setVariableKeys(variableKeys);

		Map<String, List<FormulaVo>> checkFormulas = (Map<String, List<FormulaVo>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CHECK_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		List<Map<String, String>> checkFormulaList = (List<Map<String, String>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CAL_CHECK_FORMULAS, requestModel, currentMap, checkFormulas,typeMap);

		TreeUtils.putCache(pageCache, "htmlTemplate", template);
		TreeUtils.putCache(pageCache, "declareData", responseModel);
		showAllMap.putAll(currentMap);
		// Base-data display entries are added only for rows that come with preset values; a
		// user-added row is blank.
		if(newDynData != null) {
			baseDataService.queryBaseDataMulti(showAllMap, responseModel.getData(), responseModel.getDynRowList(), requestModel, responseModel.getAllFormulas().getCelltypeFormulas());
		}

		// Cached both as working data and as show data, so later edits start from the added row.
		showAllMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, showAllMap, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		TreeUtils.putCache(pageCache, "updata_cellid_save", showAllMap);
		TreeUtils.putCache(pageCache, "showData", showAllMap);
		//重新查询风险数据
		boolean isnothaslicense =  LicenseCheckServiceHelper.check(requestModel.getOrgId(), null, "tctrc");
		List<Map<String, String>> tctrcResultMapList = null;
		if(!isnothaslicense) {
			tctrcResultMapList
					= riskDataService.queryTctrcResultMapList(
					requestModel.getOrgId(),
					requestModel.getTemplateType(),
					requestModel.getSkssqq(),
					requestModel.getSkssqz()
			);
		}
		//从缓存加载风险数据
		TctrcwarningVo riskResult = TreeUtils.getCache(pageCache,"riskResultMap", TctrcwarningVo.class);
		LoadDeclareDataVo loadDeclareDataVo = new LoadDeclareDataVo(showAllMap, checkFormulaList, riskResult, requestModel, responseModel, template, control, null, typeMap);
		return loadDeclareDataVo;
	}

	//删除行业务处理
	private LoadDeclareDataVo deleteRowBusiness(DeclareRequestModel requestModel, DeclareResponseModel responseModel, ArrayList<Map<String, String>> list, Map<String, String> currentMap,Map<String, EntityField> typeMap) {
		// The first entry fixes the area and the row, e.g. dynRowNo "D#5" and cellKey "D#7#amt"
		// give rowMember "D", start row 5 and deleted row 7.
		Map<String, String> map = list.get(0);
		String dynamicRowNo = map.get("dynRowNo");
		String rowMember = dynamicRowNo.split("#")[0];
		String cellKey = map.get("cellKey");
		String[] cellKeys = cellKey.split("#");

		TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
		Map<String, List<List<Cell>>> dynamicRowMap = template.getDynamicRow();
		Map<String , String> changCellMap = new HashMap<>();
		boolean deleteTemplate = false;
		DynamicRowModel dynamicRowModel = null;
		int dyrowListSize = 0;
		// Finds the area from the cell key's prefix; an area without rows returns null and nothing
		// is deleted. The template row is removed only when more than one row exists, so the last
		// row stays in the layout.
		for (DynamicRowModel m : responseModel.getDynRowList()) {
			if (cellKeys[0].equals(m.getDynRowNo().split("#")[0])) {
				dynamicRowModel = m;
				if (m.getRowList() == null || m.getRowList().size() == 0) {
					return null;
				}
				dyrowListSize = m.getRowList().size();
				if(m.getRowList().size() > 1){
					deleteTemplate = true;
				}
			}
		}


		int deleteRowNo = Integer.parseInt(cellKeys[1]);
		int startRow = Integer.parseInt(dynamicRowNo.split("#")[1]);
		// Keys of the deleted row's dynamic cells mark which formulas to rerun; below the start
		// row they move up one, e.g. "D#7#amt" becomes "D#6#amt", since the rows after it shift
		// up. Entries not marked as dynamic-row cells are skipped.
		list.forEach(el -> {
			Object dynRowCellValue = el.get("dynRowCell");
			boolean dynRowCell = dynRowCellValue == null ? false : Boolean.valueOf(dynRowCellValue + "");
			if (!dynRowCell) {
				return;
			}
			if (deleteRowNo > startRow) {
				String[] str = el.get("cellKey").split("#");
				String newCellKey = str[0]+"#"+(Integer.parseInt(str[1])-1)+"#"+str[2];
				changCellMap.put(newCellKey, "");
			}else{
				changCellMap.put(el.get("cellKey"), "");
			}
		});
		//动态模板删除删除对应行
		if(deleteTemplate){
			dynamicRowMap = changeDataService.deleteTemplateRow(dynamicRowMap, dynamicRowNo, cellKey);
			template.setDynamicRow(dynamicRowMap);
		}

		// Removes the row from the response and the working data.
		changeDataService.deleteDataRow(responseModel, currentMap,startRow,cellKey,list);

		//重新收集公式
		FormulaCollectionVo allFormulas = (FormulaCollectionVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, requestModel, responseModel.getDynRowList());
		Map<String,FormulaVo> cellTypeFormulas = (Map<String,FormulaVo>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CELLTYPE_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		allFormulas.setCelltypeFormulas(cellTypeFormulas);
		responseModel.setAllFormulas(allFormulas);
		Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
		Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();
		//收集公式变量
		Map<String, Map<String, String>> variableKeys = new HashMap<>(1);
		// Dependency sets are built for every formula key here, not only for the qformula keys.
		for (String key : formulaVoMap.keySet()) {
			Map<String, String> v = new HashMap<>();
			TaxDeclarePluginService.calValues(qformulasMap, formulaVoMap, key, v);
			variableKeys.put(key, v);
		}
		Map<String, String> variableKeyMap = new HashMap<>();
		//动态区域行公式
		for (String key:changCellMap.keySet()) {
			//不存在公式不做取变量初始值
			boolean noneOrPformula = formulaVoMap.get(key) == null;
			if (variableKeys.get(key) != null && !noneOrPformula) {
				variableKeyMap.putAll(variableKeys.get(key));
			}
		}
		//非动态区域求和后的数据
		Map<String, String> cFormulas = responseModel.getAllFormulas().getCformulas();	//有合计公式的单元格
		// Cells with sum formulas in the same area are recalculated too, e.g. with rowMember "D"
		// the key "D#10#amt" matches, while "DX#1#amt" does not, because of the "#".
		for (String key:cFormulas.keySet()) {
			//不存在公式不做取变量初始值
			boolean noneOrPformula = formulaVoMap.get(key) == null;
			if (key.startsWith(rowMember + "#") && !noneOrPformula){
				variableKeyMap.put(key, key);
			}
		}

		//数据改变后，重新计算联动公式依赖的数据
		currentMap = changeData(currentMap,responseModel,requestModel,variableKeyMap,typeMap);

		//仅剩一行时移除该行单元格数据
		if(dyrowListSize == 1){
			for(int j=0;j < list.size();j++){
				if(currentMap.containsKey(list.get(j).get("cellKey"))){
					currentMap.remove(list.get(j).get("cellKey"));
					currentMap.remove(list.get(j).get("cellKey")+ "_text");
				}
			}
		}

		Map<String, List<FormulaVo>> checkFormulas = (Map<String, List<FormulaVo>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CHECK_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		List<Map<String, String>> checkFormulaList = (List<Map<String, String>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CAL_CHECK_FORMULAS, requestModel, currentMap, checkFormulas,typeMap);

		TreeUtils.putCache(pageCache, "htmlTemplate", template);
		// The display conversion runs once before the working data is cached and again after the
		// base-data entries are added; the result replaces the cached show data as a whole.
		currentMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, currentMap, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		TreeUtils.putCache(pageCache, "updata_cellid_save", currentMap);
		TreeUtils.putCache(pageCache, "declareData", responseModel);

		baseDataService.queryBaseDataMulti(currentMap, responseModel.getData(), responseModel.getDynRowList(),requestModel, responseModel.getAllFormulas().getCelltypeFormulas());
		currentMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, currentMap, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		TreeUtils.putCache(pageCache, "showData", currentMap);
		//从缓存加载风险数据
		TctrcwarningVo riskResult = TreeUtils.getCache(pageCache,"riskResultMap", TctrcwarningVo.class);
		LoadDeclareDataVo loadDeclareDataVo = new LoadDeclareDataVo(currentMap, checkFormulaList, riskResult, requestModel, responseModel, template, control, null, typeMap);
		return loadDeclareDataVo;
	}

	/**
	 * Same steps as deleteRowBusiness, but the row comes as template Cell objects, as used by the
	 * association step; the area number and the dynamic flag are read from each Cell, and the data
	 * row is removed with deleteDataRowWithCells.
	 */
	private LoadDeclareDataVo deleteRowBusinessWithCells(
			DeclareRequestModel requestModel,
			DeclareResponseModel responseModel,
			List<Cell> cells,
			Map<String, String> currentMap,
			Map<String,
			EntityField> typeMap
			) {
		Cell firstCell = cells.get(0);
		String dynamicRowNo = firstCell.getDynRowNo();
		String rowMember = dynamicRowNo.split("#")[0];
		String cellKey = firstCell.getCellKey();
		String[] cellKeys = cellKey.split("#");

		TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
		Map<String, List<List<Cell>>> dynamicRowMap = template.getDynamicRow();
		Map<String , String> changCellMap = new HashMap<>();
		boolean deleteTemplate = false;
		DynamicRowModel dynamicRowModel = null;
		int dyrowListSize = 0;
		for (DynamicRowModel m : responseModel.getDynRowList()) {
			if (cellKeys[0].equals(m.getDynRowNo().split("#")[0])) {
				dynamicRowModel = m;
				if (m.getRowList() == null || m.getRowList().size() == 0) {
					return null;
				}
				dyrowListSize = m.getRowList().size();
				if(m.getRowList().size() > 1){
					deleteTemplate = true;
				}
			}
		}


		// Example: area start row 5 and deleted row 7 map "D#7#amt" to "D#6#amt"; a deleted start
		// row keeps its keys.
		int deleteRowNo = Integer.parseInt(cellKeys[1]);
		int startRow = Integer.parseInt(dynamicRowNo.split("#")[1]);
		cells.forEach(el -> {
			if(!el.isDynRowCell()){
				return;
			}
			if (deleteRowNo > startRow) {
				String[] str = el.getCellKey().split("#");
				String newCellKey = str[0]+"#"+(Integer.parseInt(str[1])-1)+"#"+str[2];
				changCellMap.put(newCellKey, "");
			}else{
				changCellMap.put(el.getCellKey(), "");
			}
		});
		//动态模板删除删除对应行
		if(deleteTemplate){
			dynamicRowMap = changeDataService.deleteTemplateRow(dynamicRowMap, dynamicRowNo, cellKey);
			template.setDynamicRow(dynamicRowMap);
		}

		changeDataService.deleteDataRowWithCells(responseModel, currentMap,startRow,cellKey, cells);

		//重新收集公式
		FormulaCollectionVo allFormulas = (FormulaCollectionVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, requestModel, responseModel.getDynRowList());
		Map<String,FormulaVo> cellTypeFormulas = (Map<String,FormulaVo>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CELLTYPE_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		allFormulas.setCelltypeFormulas(cellTypeFormulas);
		responseModel.setAllFormulas(allFormulas);
		Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
		Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();
		//收集公式变量
		Map<String, Map<String, String>> variableKeys = new HashMap<>(1);
		for (String key : formulaVoMap.keySet()) {
			Map<String, String> v = new HashMap<>();
			TaxDeclarePluginService.calValues(qformulasMap, formulaVoMap, key, v);
			variableKeys.put(key, v);
		}
		Map<String, String> variableKeyMap = new HashMap<>();
		//动态区域行公式
		for (String key:changCellMap.keySet()) {
			//不存在公式不做取变量初始值
			boolean noneOrPformula = formulaVoMap.get(key) == null;
			if (variableKeys.get(key) != null && !noneOrPformula) {
				variableKeyMap.putAll(variableKeys.get(key));
			}
		}
		//非动态区域求和后的数据
		Map<String, String> cFormulas = responseModel.getAllFormulas().getCformulas();	//有合计公式的单元格
		for (String key:cFormulas.keySet()) {
			//不存在公式不做取变量初始值
			boolean noneOrPformula = formulaVoMap.get(key) == null;
			if (key.startsWith(rowMember + "#") && !noneOrPformula){
				variableKeyMap.put(key, key);
			}
		}

		//数据改变后，重新计算联动公式依赖的数据
		currentMap = changeData(currentMap,responseModel,requestModel,variableKeyMap,typeMap);

		//仅剩一行时移除该行单元格数据
		if(dyrowListSize == 1){
			for(int j=0;j < cells.size();j++){
				if(currentMap.containsKey(cells.get(j).getCellKey())){
					currentMap.remove(cells.get(j).getCellKey());
					currentMap.remove(cells.get(j).getCellKey()+ "_text");
				}
			}
		}

		Map<String, List<FormulaVo>> checkFormulas = (Map<String, List<FormulaVo>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CHECK_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
		List<Map<String, String>> checkFormulaList = (List<Map<String, String>>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CAL_CHECK_FORMULAS, requestModel, currentMap, checkFormulas,typeMap);

		TreeUtils.putCache(pageCache, "htmlTemplate", template);
		currentMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, currentMap, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		TreeUtils.putCache(pageCache, "updata_cellid_save", currentMap);
		TreeUtils.putCache(pageCache, "declareData", responseModel);

		baseDataService.queryBaseDataMulti(currentMap, responseModel.getData(), responseModel.getDynRowList(),requestModel, responseModel.getAllFormulas().getCelltypeFormulas());
		currentMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, currentMap, responseModel.getAllFormulas().getCelltypeFormulas(), typeMap);
		TreeUtils.putCache(pageCache, "showData", currentMap);
		//从缓存加载风险数据
		TctrcwarningVo riskResult = TreeUtils.getCache(pageCache,"riskResultMap", TctrcwarningVo.class);
		LoadDeclareDataVo loadDeclareDataVo = new LoadDeclareDataVo(currentMap, checkFormulaList, riskResult, requestModel, responseModel, template, control, null, typeMap);
		return loadDeclareDataVo;
	}

	/**
	 * 校验并保存申报表数据
	 *
	 * @param pageCache
	 * @param declareRequestModel
	 * @return
	 */
	public BaseResult saveClick(IPageCache pageCache, DeclareRequestModel declareRequestModel) {
		// Reads everything from the given cache; the declareRequestModel parameter supplies only
		// the "remarks" value for the business save.
		DeclareRequestModel requestModel = TreeUtils.getCache(pageCache, "declareRequest", DeclareRequestModel.class);
		Map<String, String> updateMap = TreeUtils.getCache(pageCache, "updata_cellid", Map.class);
		Map<String, String> remarkMap = TreeUtils.getCache(pageCache,"remark_data", Map.class);
		DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
		Map<String , String> currMap = responseModel.getData();	//原始数据
		// Working data that includes recalculations; when absent the pre-save check uses the
		// stored data instead.
		Map<String, String> newData = TreeUtils.getCache(pageCache,"updata_cellid_save",Map.class);	//将修改数据和原始数据合并
		Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
		Map<String, String> treeData = TreeUtils.getCache(pageCache,"treeData", Map.class);
		Map<String, String> keyMap = TreeUtils.getCache(pageCache,"keyMap", Map.class);

		// DeclareReportHelpService.checkBeforeSave decides the first check, and a failure returns
		// its reason without saving.
		DeclareDataCheckVo declareDataCheckVo = new DeclareDataCheckVo(newData != null ? newData : currMap,requestModel,responseModel.getDynRowList(),typeMap,null);
		CheckResult checkResult = DeclareReportHelpService.checkBeforeSave(declareDataCheckVo);
		if(!checkResult.isSuccess()){
			return BaseResult.fail(checkResult.getReason());
		}
		// The template-type check handler gets the user edits, the working data and the response;
		// a FAIL code is returned as is.
		BaseResult baseResult =
				TaxDeclareCheckFactory.createHandler(requestModel.getTemplateType()).beforeSaveCheck(updateMap,newData,responseModel);
		if (BaseResult.FAIL.equals(baseResult.getCode())) {
			return baseResult;
		}

		//保存数据转换
		newData = DataFormatUtils.batchDataToDbTypeFormat(
				newData,
				typeMap);
		if(updateMap != null){
			updateMap = DataFormatUtils.batchDataToDbTypeFormat(
					updateMap,
					typeMap);
		}


		Map<String, String> resultMap = null;
		//保存申报表数据
		TaxDeclareSaveDataDto saveDataDto = new TaxDeclareSaveDataDto();
		saveDataDto.setModelId(requestModel.getModelId());
		saveDataDto.setOrgId(requestModel.getOrgId());
		saveDataDto.setSbbId(requestModel.getId());
		saveDataDto.setSkssqq(requestModel.getSkssqq());
		saveDataDto.setSkssqz(requestModel.getSkssqz());
		saveDataDto.setTemplateType(requestModel.getTemplateType());
		saveDataDto.setRefresh(requestModel.getRefresh());
		saveDataDto.setCustomEvent(requestModel.getCustomEvent());
		saveDataDto.setUniKey(requestModel.getUniKey());
		saveDataDto.setCurrMap(currMap);
		saveDataDto.setUpdateMap(updateMap);
		saveDataDto.setRemarkMap(remarkMap);	//备注
		saveDataDto.setTypeMap(typeMap);
		saveDataDto.setNewMaps(newData);
		saveDataDto.setExtendParams(requestModel.getExtendParams());
		BaseResult saveResult = (BaseResult) DeclareServiceEnum.getMethod(DeclareServiceEnum.SAVE_DECLARE_DATA, saveDataDto);

		// Success needs a result with data and an OK code; the saved data map becomes the returned
		// payload.
		if (null != saveResult && null != saveResult.getData() && BaseResult.OK.equals(saveResult.getCode())) {
			resultMap = (Map<String, String>) saveResult.getData();
			// Drill-down adjustment data from "updateCellEntityMap" is saved separately; its
			// failure only shows a notice and the save goes on.
			try {
				Map<String, String> ruleFetchData = TreeUtils.getCache(pageCache, "updateCellEntityMap", Map.class);
				//保存下钻调整数据
				RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
				ruleFetchService.saveRuleFetchAdjustData(ruleFetchData, requestModel);
			} catch (Exception e) {
				this.getView().showErrorNotification(ResManager.loadKDString("下钻数据保存失败！", "MultiDeclarePlugin_1", "taxc-bdtaxr", new Object[0]));
			}

			//业务扩展点，保存后处理（保存树，保存业务数据）
			declareReportSaveService = DeclareReportSaveFactory.createHandler(requestModel.getTemplateType());
			if (declareReportSaveService != null) {
				//保存树
				declareReportSaveService.saveTeeData(requestModel, treeData);
				//保存业务数据
				Map<String, Object> requestMap = new HashMap(1);
				if (requestModel.getExtendParams() != null) {
					requestMap.putAll(requestModel.getExtendParams());
				}
				requestMap.put("orgId", requestModel.getOrgId());
				requestMap.put("skssqq", requestModel.getSkssqq());
				requestMap.put("skssqz", requestModel.getSkssqz());
				requestMap.put("Id", requestModel.getId());
				requestMap.putAll(requestModel.getBusinessMap());
				//备注
				requestMap.put("remarks",declareRequestModel.getBusinessValue("remarks"));

				// A copy is passed so that changes the extension makes to the map do not reach the
				// returned resultMap.
				Map<String, Object> resultMapCopy = new HashMap(resultMap);
				declareReportSaveService.saveBusinessData(requestMap, resultMapCopy);
			}

			// Attachment failures are logged and shown, but do not undo the saved data.
			try{
				DeclareTable declareTable = MultiTableEnum.getDeclareTable(saveDataDto.getModelId());
				this.saveAttachment(declareTable.getMainTable(), saveDataDto.getSbbId().toString(), requestModel.getTemplateType(), TaxAppEnum.TPO.getAppid());
			}catch (Exception e){
				LOGGER.error("save attachments error",e);
				this.getView().showErrorNotification(ResManager.loadKDString("附件保存失败！", "MultiDeclarePlugin_11", "taxc-bdtaxr", new Object[0]));
			}

			// Reloads with refresh off so GET_DECLARE_DATA returns the saved state; only data and
			// dynamic rows are copied into the cached response, while its formulas are kept.
			requestModel.setRefresh(false);
			DeclareResponseModel responseModelNew = (DeclareResponseModel) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, requestModel);
			//保存最新申报数据,供刷新使用
			responseModel.setData(responseModelNew.getData());
			responseModel.setDynRowList(responseModelNew.getDynRowList());
			TreeUtils.putCache(pageCache, "declareData", responseModel);

			//更新父页面缓存中保存后的最新数据
			parentPageCache = getView().getParentView().getPageCache();
			// Dropping the parent's show data makes the next afterCreateNewData reload, because it
			// finds no cached show data.
			parentPageCache.remove(keyMap.get("cacheShowDataKey"));

			TreeUtils.putCache(parentPageCache, keyMap.get("cacheDeclareResponseKey"), responseModel);

			return BaseResult.ok(resultMap);
		} else if(null != saveResult && !BaseResult.OK.equals(saveResult.getCode())){
			baseResult.setCode(saveResult.getCode());
			baseResult.setMessage(saveResult.getMessage());
		}
		return baseResult;
	}

	//获取请求参数
	private DeclareRequestModel getRequestModel() {
		// Returns the cached request when present; the rest of the method runs only the first
		// time, or after the cache was cleared.
		DeclareRequestModel requestModel = TreeUtils.getCache(this.pageCache, "declareRequest", DeclareRequestModel.class);
		if (requestModel == null) {
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			LOGGER.info("TaxDeclarePlugin customParams=" + JsonUtil.toJson(customParams));
			// The request comes as JSON in the "declareRequestData" show parameter; a missing one
			// stops the form with a business exception.
			requestModel = SerializationUtils.fromJsonString((String) customParams.get("declareRequestData"), DeclareRequestModel.class);
			if (requestModel == null) {
				throw new KDBizException(ResManager.loadKDString("申报表请求参数为空", "MultiDeclarePlugin_2", "taxc-bdtaxr", new Object[0]));
			}
			TaxDeclarePluginService.checkParams(requestModel);
			String taxSystem = "";
			String accountSetType = "";
			if (requestModel.getBusinessMap() != null) {
				taxSystem = requestModel.getBusinessMap().getOrDefault("taxsystem", "");
				accountSetType = requestModel.getBusinessMap().getOrDefault("accountsettype", "");
			}
			// The two "sdsjt" template types key the parent cache by org, period, tax system and
			// account set type, so requests with the same values share cached state; other types
			// key by uniKey.
			if(requestModel.getTemplateType().equals("sdsjt_bd") || requestModel.getTemplateType().equals("sdsjt_jt")){
				cacheBaseKey = requestModel.getOrgId() + requestModel.getSkssqq() + requestModel.getSkssqz() + taxSystem + accountSetType + "_%s";
			}else{
				cacheBaseKey = requestModel.getUniKey() + "_%s";
			}
			cacheDeclareRequestKey = String.format(cacheBaseKey, "declareRequest");
			cacheDeclareResponseKey = String.format(cacheBaseKey, "declareData");
			cacheEntityFieldsKey = String.format(cacheBaseKey, "entity_field_map");
			cacheHtmlTemplateKey = String.format(cacheBaseKey, "htmlTemplate");
			cacheShowDataKey = String.format(cacheBaseKey, "showData");

			//缓存各缓存键
			Map<String,String> keyMap = new HashMap<>();
			keyMap.put("cacheDeclareRequestKey",cacheDeclareRequestKey);
			keyMap.put("cacheDeclareResponseKey",cacheDeclareResponseKey);
			keyMap.put("cacheEntityFieldsKey", cacheEntityFieldsKey);
			keyMap.put("cacheHtmlTemplateKey",cacheHtmlTemplateKey);
			keyMap.put("cacheShowDataKey", cacheShowDataKey);
			TreeUtils.putCache(pageCache, "keyMap", keyMap);

			//从父页面缓存读取请求参数
			DeclareRequestModel parentCacheRequestModel = TreeUtils.getCache(parentPageCache, cacheDeclareRequestKey, DeclareRequestModel.class);

			Long sbbid = requestModel.getId();
			// A request without a sheet id gets a new one; if none can be generated the form
			// stops.
			if (sbbid == null) {//申报表实例id
				sbbid = TaxDeclarePluginService.generateSBBId(null);
				if (sbbid == null) {
					throw new KDBizException("No Sbb Data !");
				}
				requestModel.setId(sbbid);
			}
			Long templateId = requestModel.getTemplateId();
			// Without a template id the base template is looked up by model, template type, org
			// and period; when none exists declaring is refused.
			if (templateId == null) {
				TemplateVo templateVo = (TemplateVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_BASE_TEMPLATE, requestModel.getModelId(), requestModel.getTemplateType(), String.valueOf(requestModel.getOrgId()), DateUtils.stringToDate(requestModel.getSkssqq(), "yyyy-MM-dd"), DateUtils.stringToDate(requestModel.getSkssqz(), "yyyy-MM-dd"));
				if (templateVo == null) {
					throw new KDBizException(ResManager.loadKDString("当前所属税期申报表模板尚未维护，暂不支持申报", "MultiDeclarePlugin_3", "taxc-bdtaxr", new Object[0]));
				}
				requestModel.setTemplateId(templateVo.getTemplateId());
				requestModel.setTemplateNumber(templateVo.getTemplateNumber());
				requestModel.setBaseTemplate(templateVo.getTemplate());
			}

			//获取默认参数
			Map<String, String> businessMap = null;
			// The parent's cached business parameters are reused unless a recalculation was
			// requested or the parent had none; then InitParamsService builds defaults for the
			// template type.
			if (parentCacheRequestModel != null && !requestModel.getRefresh()) {
				businessMap = parentCacheRequestModel.getBusinessMap() != null ? parentCacheRequestModel.getBusinessMap() : InitParamsService.getInitParams(requestModel.getTemplateType()).buildBizParam(requestModel);
			} else {
				businessMap = InitParamsService.getInitParams(requestModel.getTemplateType()).buildBizParam(requestModel);
			}
			requestModel.getBusinessMap().putAll(businessMap);

			//规则参数
			Map<String, Object> ruleParamMap = new HashMap<>();
			ruleParamMap.put("orgId", requestModel.getOrgId());
			if (requestModel.getExtendParams() != null && requestModel.getExtendParams().size() > 0) {
				ruleParamMap.putAll(requestModel.getExtendParams());
			}
			if (businessMap != null) {
				ruleParamMap.putAll(businessMap);
			}
			if (requestModel.getBusinessValue("maindataid") != null) {
				// "maindataid" is stored as a Long, so it must be numeric when present.
				ruleParamMap.put("maindataid", Long.valueOf(requestModel.getBusinessValue("maindataid")));
			}
			ruleParamMap.put("reportId", requestModel.getId());
			ruleParamMap.put("skssqq", requestModel.getSkssqq());
			ruleParamMap.put("skssqz", requestModel.getSkssqz());
			ruleParamMap.put("operation", requestModel.getOperation());
			ruleParamMap.put("modelId", requestModel.getModelId());
			ruleParamMap.put("templateId", requestModel.getTemplateId());
			// A fresh random id on each build, so rule calls made for different builds do not
			// share a cacheId.
			ruleParamMap.put("cacheId", UUID.randomUUID());
			requestModel.setRuleParamMap(ruleParamMap);
			// Cached on this page and twice on the parent, under the generic key and under the
			// keyed one that the next getRequestModel reads.
			TreeUtils.putCache(this.pageCache, "declareRequest", requestModel);
			TreeUtils.putCache(parentPageCache, "declareRequest", requestModel);
			TreeUtils.putCache(parentPageCache, cacheDeclareRequestKey, requestModel);
		}
		return requestModel;
	}

	//查询申报数据
	private DeclareResponseModel queryData(DeclareRequestModel requestModel, Map<String, EntityField> typeMap) {
		// A null refresh flag counts as false, so the branches below can unbox it.
		if (requestModel.getRefresh() == null) {
			requestModel.setRefresh(false);
		}
		DeclareResponseModel responseModel = new DeclareResponseModel();

		Map<String, Map<String, String>> variableKeys = new HashMap<>();
		List<DynamicRowModel> dynList = null;
		// Recalculation path: dynamic rows, field types and formulas are loaded fresh, dependency
		// sets are built for each qformula key, and refreshData computes the values; its data
		// becomes the working data.
		if (requestModel.getRefresh()) {
			//获取动态类型行数据
			dynList = taxDeclareDataService.getDynRowList(requestModel);
			typeMap = DeclareReportHelpService.getEntityFields(requestModel, dynList);
			FormulaCollectionVo allFormulas = (FormulaCollectionVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, requestModel, dynList);
			Map<String,FormulaVo> cellTypeFormulas = (Map<String,FormulaVo>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CELLTYPE_FORMULAS, requestModel.getTemplateId(), dynList);
			allFormulas.setCelltypeFormulas(cellTypeFormulas);
			Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
			Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();
			//收集公式变量
			for (String key : qformulasMap.keySet()) {
				Map<String, String> v = new HashMap<>();
				TaxDeclarePluginService.calValues(qformulasMap, formulaVoMap, key, v);
				variableKeys.put(key, v);
			}

			responseModel = refreshData(requestModel, allFormulas, dynList, typeMap);
			responseModel.setDynRowList(dynList);
			responseModel.setAllFormulas(allFormulas);
			responseModel.setVariableKeys(variableKeys);
			TreeUtils.putCache(pageCache, "updata_cellid_save", responseModel.getData());
		}
		// Not an else: after the refresh branch the flag is still true, so this branch runs only
		// when no recalculation was asked for.
		if (!requestModel.getRefresh()) {
			long t1 = System.currentTimeMillis();
			//从缓存或数据库查询
			responseModel = queryDBData(requestModel, "cancel".equals(requestModel.getCustomEvent()));

			long t2 = System.currentTimeMillis();
			LOGGER.info("查询数据耗时：{}", t2 - t1);
			// A response from the database may lack formulas or dependency sets; both are built
			// here so later edits can find dependent cells.
			if (responseModel.getAllFormulas() == null || responseModel.getVariableKeys() == null) {
				long t3 = System.currentTimeMillis();
				FormulaCollectionVo allFormulas = (FormulaCollectionVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CAL_FORMULAS, requestModel, responseModel.getDynRowList());

				long t4 = System.currentTimeMillis();
				LOGGER.info("获取公式耗时：{}", t4 - t3);

				Map<String,FormulaVo> cellTypeFormulas = (Map<String,FormulaVo>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_CELLTYPE_FORMULAS, requestModel.getTemplateId(), responseModel.getDynRowList());
				allFormulas.setCelltypeFormulas(cellTypeFormulas);
				responseModel.setAllFormulas(allFormulas);
				Map<String, FormulaVo> formulaVoMap = allFormulas.getFormulas();
				Map<String, Map<String, String>> qformulasMap = allFormulas.getQformulas();

				//收集公式变量
				for (String key : qformulasMap.keySet()) {
					Map<String, String> v = new HashMap<>();
					TaxDeclarePluginService.calValues(qformulasMap, formulaVoMap, key, v);
					variableKeys.put(key, v);
				}
				responseModel.setVariableKeys(variableKeys);

			}
		}

		try{
			//准备的页面解析数据放到缓存中
			TreeUtils.putCache(pageCache, "declareData", responseModel);
			TreeUtils.putCache(parentPageCache, cacheDeclareResponseKey, responseModel);
		}catch (Exception e){
			LOGGER.error("缓存写入失败");
			LOGGER.error(JSON.toJSONString(responseModel));
		}


		return responseModel;
	}

	//优先从缓存加载数据
	private DeclareResponseModel queryDBData(DeclareRequestModel requestModel, Boolean queryDb) {
		// The cached response is used unless queryDb is true or nothing is cached; then
		// GET_DECLARE_DATA reads it from storage.
		DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
		return responseModel != null && !queryDb ? responseModel : (DeclareResponseModel) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_DATA, requestModel);
	}

	//重算刷新
	private DeclareResponseModel refreshData(DeclareRequestModel requestModel, FormulaCollectionVo formulas, List<DynamicRowModel> dynRowList,Map<String, EntityField> typeMap) {
		// CALCULATE_DECLARE_DATA computes all values from the formulas, and the template type's
		// calculate extension may adjust the result afterwards.
		DeclareResponseModel responseModel = (DeclareResponseModel) DeclareServiceEnum.getMethod(DeclareServiceEnum.CALCULATE_DECLARE_DATA, requestModel, formulas, dynRowList,typeMap);
		//业务扩展点，重算后处理
		declareReportCalculateService = DeclareReportCalculateFactory.createHandler(requestModel.getTemplateType());
		if (declareReportCalculateService != null) {
			responseModel = declareReportCalculateService.afterCalculate(requestModel, responseModel, dynRowList, typeMap);
		}
		return responseModel;
	}

	//转换变更单元格数据并记录到用户修改缓存
	private Map<String , String> changCellMap(Map<String , String> changeData,Map<String,FormulaVo> celltypeFormulas, Map<String, EntityField> typeMap){
		// Converts the changes to display form and merges them into "updata_cellid", e.g. cached
		// {B:"2"} plus change {A:"1"} gives {B:"2", A:"1" converted}; only the converted changes
		// are returned.
		Map<String,String> dataMap = TreeUtils.getCache(pageCache,"updata_cellid", Map.class);
		changeData = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.GET_DECLARE_SHOW_DATA, changeData, celltypeFormulas, typeMap);
		if(dataMap == null){
			dataMap = new HashMap<>(1);
		}

		dataMap.putAll(changeData);
		TreeUtils.putCache(pageCache,"updata_cellid", dataMap);

		return changeData;
	}

	//数据更新调公式
	private Map<String, String> changeData(Map<String,String> currentMap,DeclareResponseModel responseModel,DeclareRequestModel requestModel,Map<String, String> variableKeys, Map<String, EntityField> typeMap){
		//根据变更数据重算依赖公式
		currentMap = (Map<String, String>) DeclareServiceEnum.getMethod(DeclareServiceEnum.CHANGE_DECLARE_DATA, responseModel, requestModel, variableKeys,currentMap,typeMap);

		declareReportCalculateService = DeclareReportCalculateFactory.createHandler(requestModel.getTemplateType());
		if(declareReportCalculateService != null) {
			currentMap = declareReportCalculateService.customAdjustAndCascade(requestModel, responseModel, currentMap);
		}

		// The result is always written back as the working data.
		TreeUtils.putCache(pageCache, "updata_cellid_save", currentMap);
		return currentMap;
	}

	private Map<String ,String> getCurrentMap(){
		// Working data: on first use it is the response's data, read from cache or storage, and it
		// is cached at once.
		Map<String,String> currentMap = TreeUtils.getCache(pageCache, "updata_cellid_save", Map.class);
		if(null == currentMap){
			DeclareRequestModel requestModel = getRequestModel();
			DeclareResponseModel responseModel = queryDBData(requestModel, false);
			currentMap = responseModel.getData();
			TreeUtils.putCache(pageCache, "updata_cellid_save", currentMap);
		}

		return currentMap;
	}

	//单元格带了超链接处理
	private void hyperLinkClick(Map<String, Object> argsMap, DeclareRequestModel requestModel){
        String operation = requestModel.getOperation();
		String hrefpara = argsMap.get("hrefData").toString();
		String cellid = argsMap.get("cellKey").toString();
		String locked = argsMap != null ? argsMap.get("locked").toString() : "false";
		IFormView parentView = this.getView().getParentView();
		//示例：{"text": {"plugin": "kd.taxc.bdtaxr.formplugin.qrmx.qrmx_common_bill", "method": "hyperLinkClick","param": {"latevatdoc":"bdxl_whsydjxxbdjxqk_sz","currcellid10":""}}}
		if (hrefpara.startsWith("[")){
			hrefpara = hrefpara.substring(1,hrefpara.length() - 1);
		}
		if (hrefpara.endsWith("]")){
			hrefpara = hrefpara.substring(0,hrefpara.length() - 1);
		}
		// The "text" object names the target class, its method and a "param" object.
		JSONObject jsonObject = (JSONObject)JSONObject.parseObject(hrefpara).get("text");
		String pluginName = jsonObject.getString("plugin");
		String method = jsonObject.getString("method");
		//只调用本页模板单元格超链接指定的插件和方法
		JSONObject shown = JSON.parseObject(TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class).getTemplate());
		List<JSONObject> owners = new ArrayList<>(DeclareTemplateService.sheets(shown));
		owners.addAll(DeclareTemplateService.areas(shown));
		if (owners.stream().flatMap(owner -> DeclareTemplateService.list(owner, "cells").stream())
				.map(cell -> cell.getString("hrefData")).filter(StringUtils::isNotEmpty)
				.map(href -> JSON.parseObject(href).getJSONObject("text"))
				.noneMatch(text -> pluginName.equals(text.getString("plugin")) && method.equals(text.getString("method")))) {
			throw new KDBizException(String.format(ResManager.loadKDString("不存在插件%s","MultiDeclarePlugin_4","taxc-bdtaxr",new Object[]{}), pluginName));
		}
		JSONObject param = jsonObject.getJSONObject("param");
		// Parameters receive the operation, template id, lock state, business map and
		// recalculation flag, and then have cell keys replaced by values.
		param.put("operation",operation);
		param.put("templateId",requestModel.getTemplateId());
		param.put("locked",locked);
		param.put("businessParams",requestModel.getBusinessMap());
		//参数设置
		param.put("isCal",requestModel.getRefresh());
		param = replaceCellValue(param,cellid);

		try {
			// The class is loaded by name and created through its no-argument constructor, and the
			// method must take exactly (String, JSONObject, IFormView, IFormPlugin); any failure
			// is rethrown wrapped in a RuntimeException.
			Class<?> aClass = Class.forName(pluginName);
			if (aClass == null){
				throw new RuntimeException(String.format(ResManager.loadKDString("不存在插件%s","MultiDeclarePlugin_4","taxc-bdtaxr",new Object[]{}), pluginName));
			}
			//传入IFormPlugin供后续调用使用
			Method hyperLinkClick = aClass.getMethod(method,String.class,JSONObject.class,IFormView.class,IFormPlugin.class);
			hyperLinkClick.invoke(aClass.newInstance(),cellid,param,this.getView(),this);
			this.getView().sendFormAction(parentView);
		}catch (Exception exception){
			throw new RuntimeException(exception);
		}
	}

	//替换单元格值到超链接公式中
	public JSONObject replaceCellValue(JSONObject param,String cellid){
		// Adds the clicked cell's current value as "cellvalue", then replaces every parameter
		// whose value is a cell key found in the working data with that cell's value, e.g.
		// {"a":"X#1#2"} with X#1#2 = "300" gives {"a":"300"}.
		Map<String,String> resultCache =  getCurrentMap();

		param.put("cellvalue",resultCache.get(cellid));
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			if(null != resultCache.get(entry.getValue())) {
				entry.setValue(resultCache.get(entry.getValue()));
			}
		}
		return param;
	}
	/**
	 * 添加备注
	 * @param cellId
	 */
	private void showAddRemark(String cellId){
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bdtaxr_declare_remark");
		showParameter.setParentPageId(getView().getPageId());
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("cellid",cellId);
		Map<String,String> remarkMap = TreeUtils.getCache(pageCache,"remark_data", Map.class);
		showParameter.setCustomParam("remarkValue",remarkMap == null ? null : remarkMap.get(cellId));

		CloseCallBack closeCallBack = new CloseCallBack(this, "bdtaxr_declare_remark");
		showParameter.setCloseCallBack(closeCallBack);

		this.getView().showForm(showParameter);
	}

    /**
     * 显示明细
     * @param argsMap
     */
	private void showDetail(Map<String, Object> argsMap, DeclareRequestModel requestModel) {

		Map<String , String> map = (Map<String , String>)argsMap.get("formulaVo");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bdtaxr_declare_detail");
		showParameter.setParentPageId(getView().getPageId());
		showParameter.getOpenStyle().setShowType(ShowType.Modal);//弹窗

		showParameter.setCustomParam("cellid", argsMap.get("cellKey").toString());
		showParameter.setCustomParam("sbbid", String.valueOf(requestModel.getId()));
		showParameter.setCustomParam("formulaVo",map);
		//业务参数传递
		showParameter.setCustomParam("businessMap", requestModel.getBusinessMap());

		CloseCallBack closeCallBack = new CloseCallBack(this, "bdtaxr_declare_detail");
		showParameter.setCloseCallBack(closeCallBack);

		this.getView().showForm(showParameter);
	}

    /**
     * 展示基础资料面板，多选
     * @param cellId
     * @param entityId
     * @param minCompany
     * @param formulaName
     */
    private void showBaseData(String cellId, String entityId, String minCompany,String formulaName){
        CloseCallBack closeCallBack = new CloseCallBack(this, "showBaseData");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        ListShowParameter showParameter = TaxDeclarePluginService.setBaseData(cellId,entityId,minCompany, customParams,closeCallBack,formulaName);

        //选中行处理
        Map<String, String> showAllMap = TreeUtils.getCache(pageCache,"showData", Map.class);
        if (showAllMap != null) {
            String value = showAllMap.get(cellId);
            if (StringUtil.isNotEmpty(value)) {
                List<Long> selectedIds = TemplateShowUtils.getBaseDataIdList(value);
                if (CollectionUtils.isNotEmpty(selectedIds)) {
                    showParameter.setSelectedRows(selectedIds.toArray());
                }
            }
        }
        this.getView().showForm(showParameter);
    }

	/**
	 * 根据模板类型参数，调用相应的模板处理服务
	 *
	 * @param getTemplateVo 模板解析参数
	 * @return
	 */
	private TemplateVo getTemplate(GetTemplateVo getTemplateVo) {

		parentPageCache = getView().getParentView().getPageCache();
		Map<String, String> keyMap = TreeUtils.getCache(pageCache,"keyMap",Map.class);

		TemplateVo template = (TemplateVo) DeclareServiceEnum.getMethod(DeclareServiceEnum.PARSE_TEMPLATE, getTemplateVo);
		TreeUtils.putCache(pageCache, "htmlTemplate", template);
		TreeUtils.putCache(parentPageCache, keyMap.get("cacheHtmlTemplateKey"), template);
		return template;
	}

	/**
	 * 提示确认是否覆盖当前行已有优惠项目
	 */
	private void remindChange(Map<String, String> argsMap) {
		TreeUtils.putCache(getPageCache(), "orgModifyParams", argsMap);
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("orgModifyConform", this);
		Map<Integer, String> btnNameMaps = new HashMap<>();
		btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消","MultiDeclarePlugin_5", "taxc-bdtaxr", new Object[0]));
		btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认","MultiDeclarePlugin_6", "taxc-bdtaxr", new Object[0]));
		this.getView().showConfirm(ResManager.loadKDString("检测到当前行次已存在数据，重新选择优惠项目将会覆盖当前已有优惠项目及金额，请确认是否需要编辑？","MultiDeclarePlugin_7", "taxc-bdtaxr", new Object[0]), "", MessageBoxOptions.OKCancel, ConfirmTypes.Save,
				confirmCallBacks,btnNameMaps);
	}
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
		// The base class handles the event first; both branches below then act only on Yes.
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if(org.apache.commons.lang.StringUtils.equals("orgModifyConform", callBackId)) {
			if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
				Map<String, String> baseParamMap = TreeUtils.getCache(getPageCache(), "orgModifyParams",Map.class);
				showBaseData(baseParamMap.get("cellId"), baseParamMap.get("entityId"), baseParamMap.get("minCompany"),null);
			} else if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
				return;
			}
		}else if(org.apache.commons.lang.StringUtils.equals("buttonCalculateCheck", callBackId)){
			if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
				DeclareRequestModel requestModel = getRequestModel();
				DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
				ButtonCalculateService buttonCalculateService = ButtonCalculateFactory.createHandler(requestModel.getTemplateType());
				Map<String, String> resultMap = null;
				// A missing button service leaves resultMap null, and clientCallBack then skips
				// the recalculation.
				if(buttonCalculateService != null){
					resultMap = buttonCalculateService.buttonCalculate(requestModel, responseModel, this);
				}
				TreeUtils.putCache(pageCache, "changeDataParams", resultMap);
				this.getView().addClientCallBack("changeDataFunc");
			}
		}
	}
	/**
	 * With the "ParentCache" parameter set to "true", the cache of the view with "rootPageId" is
	 * used, or the parent's when no id is given; with no view at all a PageCache is made from that
	 * id. Otherwise this page's cache is returned.
	 */
	private IPageCache getCache() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String parentCache = (String) customParams.get("ParentCache");
		if (Boolean.TRUE.toString().equals(parentCache)) {
			String parentPageId = (String) customParams.get("rootPageId");
			IFormView parentView = this.getView().getParentView();
			if (StringUtils.isNotEmpty(parentPageId)) {
				parentView = this.getView().getView(parentPageId);
			}
			return parentView == null ? new PageCache(parentPageId)
					: parentView.getService(IPageCache.class);
		} else {
			return pageCache;
		}
	}
	/**
	 * 校验操作
	 * @param cellId
	 * @param value
	 * @param number
	 * @return
	 */
	private boolean duplicatCheck(String cellId, String value, String number){

		Map<String, String> data = TreeUtils.getCache(this.getPageCache(), "updata_cellid_save", Map.class);

		if (null != data)
		{
			if (!duplicatCheckMap(data, value))
			{
				return false;
			}
		}
		return checkHandler.dynCheck(data, cellId, number);
	}

	/**
	 * 重复校验
	 * @param map
	 * @param value
	 * @return
	 */
	private boolean duplicatCheckMap(Map<String, String> map, String value) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if ((entry.getKey().startsWith("tccit_qysds_ext_dyn")
					|| entry.getKey().startsWith("tccit_nontax_summary_m")
					|| entry.getKey().startsWith("tccit_qysds_a201020_dyn1")
					|| entry.getKey().startsWith("tccit_qysds_a201020_dyn2"))
					&& entry.getKey().endsWith("item"))
			{
				if (entry.getValue().equals(value)) {
					this.getView().showErrorNotification(ResManager.loadKDString("已存在相同优惠项目，请重新选择", "MultiDeclarePlugin_8", "taxc-bdtaxr", new Object[0]));
					return false;
				} else if (isConflict(entry.getValue(), value)) {
					this.getView().showErrorNotification(ResManager.loadKDString("已存在加计扣除优惠项目，请重新选择", "MultiDeclarePlugin_9", "taxc-bdtaxr", new Object[0]));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 判断所选优惠项目是否都属于互斥的加计扣除项目
	 * @param items
	 * @return
	 */
	private boolean isConflict(String...items){
		List<String> conflicts = Lists.newArrayList("1315279067611882499","1315279067611882500",
				"1315279067611882497","1315279067611882498");
		//至少两项才判断冲突
		return items.length > 1 && conflicts.containsAll(Stream.of(items).collect(Collectors.toList()));
	}

	/**
	 * 跳转到风险详情
	 *
	 * @param tctrcResultId
	 */
	private void jumpToTctrcRisk(String tctrcResultId) {
		// A null parameter means there is no target, and nothing is opened.
		FormShowParameter param = TaxDeclarePluginService.jumpToTctrcRiskParam(tctrcResultId);
		if (param == null) {
			return;
		}
		this.getView().showForm(param);
	}

	/**
	 * Applies an extension's follow-up in order: cell changes, then added rows per area key with
	 * preset values, then deletions by 1-based row number. Each step replaces the returned object,
	 * so the last one applied is the one rendered.
	 */
	public LoadDeclareDataVo doDeclareReportDynAreaAssociationService(
			DeclareRequestModel requestModel,
			DeclareResponseModel responseModel,
			Map<String, Object> argsMap,
			Map<String, EntityField> typeMap,
			LoadDeclareDataVo loadDeclareDataVo,
			Map<String,Map<String,String>> dynRowForAdd,
			Map<String,List<Integer>> dynRowCellListForDel,
			Map<String,String> changeCells
	){
		if(changeCells != null){
			// The changes are recalculated and cached but not rendered here.
			loadDeclareDataVo = changeDataWithOutLoadPage(changeCells);
		}
		if(dynRowForAdd != null && !dynRowForAdd.isEmpty()) {
			for (Map.Entry<String,Map<String,String>> entry : dynRowForAdd.entrySet()) {
				String k = entry.getKey();
				Map<String,String> v = entry.getValue();
				// Show data and working data are read again for each area because the previous add
				// already cached new ones.
				Map<String, String> showAllMap = TreeUtils.getCache(pageCache, "showData", Map.class);
				loadDeclareDataVo
						= addRowBusiness(
						requestModel,
						responseModel,
						argsMap,
						getCurrentMap(),
						showAllMap,
						typeMap,
						v,
						k
				);
			}
		}
		if(dynRowCellListForDel != null && !dynRowCellListForDel.isEmpty()) {
			TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
			for (Map.Entry<String,List<Integer>> entry : dynRowCellListForDel.entrySet()) {
				String k = entry.getKey();
				List<Integer> v = entry.getValue();
				List<List<Cell>> cellRows = template.getDynamicRow().get(k);
				for (Integer rowNo : v) {
					// Row numbers beyond the area's row count are logged and skipped, e.g. with 3
					// rows, row 4 is skipped and row 2 deletes index 1.
					if(rowNo > cellRows.size()) {
						LOGGER.error("dynRowCellListForDel 参数下标越界，动态区域：{}、行号：{}", k, rowNo);
						continue;
					}
					List<Cell> cells = cellRows.get(rowNo - 1);
					loadDeclareDataVo
							= deleteRowBusinessWithCells(
							requestModel,
							responseModel,
							cells,
							getCurrentMap(),
							typeMap
					);
				}
			}
		}
		return loadDeclareDataVo;
	}

	/**
	 * Same recalculation as changeDataBusiness up to afterChangeData, but it does not rebuild the
	 * tree or template, sync the parent or render; the caller decides what to render.
	 */
	public LoadDeclareDataVo changeDataWithOutLoadPage(
			Map<String , String> changeCellMap
	){
		DeclareRequestModel requestModel = TreeUtils.getCache(pageCache,"declareRequest", DeclareRequestModel.class);
		DeclareResponseModel responseModel = TreeUtils.getCache(pageCache, "declareData", DeclareResponseModel.class);
		Map<String, EntityField> typeMap = DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList());
		Map<String, String> keyMap = TreeUtils.getCache(pageCache,"keyMap", Map.class);
		Map<String, String> showAllMap = TreeUtils.getCache(pageCache,"showData", Map.class);
		TemplateVo template = TreeUtils.getCache(pageCache, "htmlTemplate", TemplateVo.class);
		Map<String, String> currentMap = getCurrentMap();
		Map<String, Map<String, String>> vriableKeysCollectionMap = responseModel.getVariableKeys();//公式参与的单元格Id
		Map<String, String> variableKeyMap = new HashMap<>(1);
		Map<String, String> changeData = new HashMap<>(changeCellMap.size());
		for(Map.Entry entry:changeCellMap.entrySet()) {
			String cellId = entry.getKey().toString();
			String value = entry.getValue().toString();
			changeData.put(cellId,value);

			if (vriableKeysCollectionMap.get(cellId) != null){
				variableKeyMap.putAll(vriableKeysCollectionMap.get(cellId));
			}
		}
		Map<String , String> changCellMap = changCellMap(changeData,responseModel.getAllFormulas().getCelltypeFormulas(),typeMap);
		currentMap.putAll(changCellMap);
		//数据改变后，重新计算联动公式依赖的数据
		Map<String, String> showData = changeData(currentMap,responseModel,requestModel,variableKeyMap,typeMap);
		return afterChangeData(requestModel,responseModel,typeMap,showAllMap,template,currentMap,variableKeyMap,showData);
	}
}
