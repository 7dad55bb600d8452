/*
 * Checks a declaration request and its loaded report, then gathers everything the page shows into
 * one map for its custom control. checkParams and checkResponse throw KDBizException to stop a
 * request or report that cannot be shown. loadPageMulti reads the response's id and formulas
 * without null checks, so it relies on checkResponse having passed. The other helpers give a
 * report id, risk results for a licensed org, the chained formula dependents of a cell, and
 * parameters for modal list and form views.
 */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.RiskDataServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDataService;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.helper.LicenseCheckServiceHelper;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.LoadDeclareDataVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.TctrcwarningVo;

/** The page services of the declaration plug-in. */
public class TaxDeclarePluginService {
	/** Refuses a request that lacks its org, period dates, model or template type, naming what it lacks. */
	public static void checkParams(DeclareRequestModel requestModel) {
		// Collects every missing item before throwing, so one message names them all: with no org
		// and no model, the two labels follow the prefix in that order, joined by 、.
		List<String> missing = new ArrayList<>();
		if (requestModel.getOrgId() == null) {
			missing.add(ResManager.loadKDString("组织", "TaxDeclarePluginService_0", "taxc-bdtaxr", new Object[0]));
		}
		// Blank or whitespace-only period strings count as missing, by StringUtil.isNotEmpty.
		if (!StringUtil.isNotEmpty(requestModel.getSkssqq())) {
			missing.add(ResManager.loadKDString("税款所属期起", "TaxDeclarePluginService_1", "taxc-bdtaxr", new Object[0]));
		}
		if (!StringUtil.isNotEmpty(requestModel.getSkssqz())) {
			missing.add(ResManager.loadKDString("税款所属期止", "TaxDeclarePluginService_2", "taxc-bdtaxr", new Object[0]));
		}
		if (requestModel.getModelId() == null) {
			missing.add(ResManager.loadKDString("申报表模型", "TaxDeclarePluginService_3", "taxc-bdtaxr", new Object[0]));
		}
		if (!StringUtil.isNotEmpty(requestModel.getTemplateType())) {
			missing.add(ResManager.loadKDString("模板类型", "TaxDeclarePluginService_4", "taxc-bdtaxr", new Object[0]));
		}
		if (!missing.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("申报表请求参数缺少：", "TaxDeclarePluginService_5", "taxc-bdtaxr", new Object[0])
					+ String.join("、", missing));
		}
	}

	/** Refuses a report that could not be had. */
	public static void checkResponse(DeclareRequestModel requestModel, DeclareResponseModel responseModel) {
		// A response without an id fails like a null one, because loadPageMulti and getRemarks
		// both read that id.
		if (responseModel == null || responseModel.getId() == null) {
			throw new KDBizException(ResManager.loadKDString("申报表数据获取失败", "TaxDeclarePluginService_6", "taxc-bdtaxr", new Object[0]));
		}
	}

	/** The report's id, or a new one when it has none. */
	public static Long generateSBBId(Long id) {
		// Returns an existing id as it is, so calling again with the returned id never draws a
		// second sequence value.
		if (id != null) {
			return id;
		}
		// Takes the next value of declare_report_seq through DeclareDb; the first row's id may
		// come back as any Number type, hence longValue.
		return ((Number) DeclareDb.query("SELECT NEXT VALUE FOR declare_report_seq AS id").get(0).get("id")).longValue();
	}

	/** The risk results of the report's org, type and period; none without the risk app's licence. */
	public static TctrcwarningVo getRiskResult(DeclareRequestModel requestModel) {
		TctrcwarningVo vo = new TctrcwarningVo();
		// check returns true when the licence is missing, so the negation queries only for a
		// licensed org; otherwise the VO is returned with its warnings unset.
		if (!LicenseCheckServiceHelper.check(requestModel.getOrgId(), null, "tctrc")) {
			vo.setTctrcwarning(new RiskDataServiceImpl().queryTctrcResultMapList(requestModel.getOrgId(),
					requestModel.getTemplateType(), requestModel.getSkssqq(), requestModel.getSkssqz()));
		}
		return vo;
	}

	/** Sends the page to the custom control. */
	public static void loadPageMulti(LoadDeclareDataVo vo) {
		// These keys are what the custom control reads; readOnly is true only for the read
		// operation, as in showAttachment.
		Map<String, Object> page = new HashMap<>();
		page.put("id", vo.getResponseModel().getId());
		page.put("template", vo.getTemplate().getTemplate());
		page.put("dynamicRow", vo.getTemplate().getDynamicRow());
		page.put("showItems", vo.getTemplate().getShowItems());
		page.put("data", vo.getShowData());
		page.put("celltypeFormulas", vo.getResponseModel().getAllFormulas().getCelltypeFormulas());
		page.put("checkResult", vo.getCheckFormulaList());
		// A missing risk VO gives a null risk entry instead of a NullPointerException.
		page.put("risk", vo.getRiskResult() == null ? null : vo.getRiskResult().getTctrcwarning());
		page.put("tree", vo.getTreeData());
		page.put("remarks", DeclareDataService.getRemarks(vo.getResponseModel().getId()));
		page.put("readOnly", "read".equals(vo.getRequestModel().getOperation()));
		vo.getControl().setData(page);
	}

	/** Puts into v each formula cell that depends on the cell, directly or through other formulas. */
	public static void calValues(Map<String, Map<String, String>> qformulasMap, Map<String, FormulaVo> formulaVoMap, String key, Map<String, String> v) {
		// Depth-first over qformulas, with v serving as the visited set because put returns null
		// only on the first insertion, so cycles and shared dependents are followed once. With A
		// used by B and C, B used by C, and B and C both formulas, starting at A puts B, then C
		// through B, and A's own C is then skipped. A cell with no dependents leaves v unchanged.
		Map<String, String> dependents = qformulasMap.get(key);
		if (dependents == null) {
			return;
		}
		for (String dependent : dependents.keySet()) {
			// containsKey comes first so that cells without a formula never enter v, and a
			// repeated put stores the same value, so it changes nothing.
			if (formulaVoMap.containsKey(dependent) && v.put(dependent, dependent) == null) {
				calValues(qformulasMap, formulaVoMap, dependent, v);
			}
		}
	}

	/** Whether a value is filled: not blank, and not a zero amount. */
	public static boolean StringValueExist(String value) {
		// Filled means non-blank and either no number or a non-zero number: "abc" and "1,000" are
		// filled, "0.00" and " " are not.
		BigDecimal number = DataFormatUtils.toNumber(value);
		return StringUtil.isNotEmpty(value) && (number == null || number.signum() != 0);
	}

	/** The multi-select list of a base-data cell's entity. */
	public static ListShowParameter setBaseData(String cellId, String entityId, String minCompany, Map<String, Object> customParams,
			CloseCallBack closeCallBack, String formulaName) {
		// Opens the entity's list in the bos_listf7 form, modal and multi-select; the cell id and
		// minCompany go along as custom params.
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(entityId);
		parameter.setFormId("bos_listf7");
		parameter.setMultiSelect(true);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("cellId", cellId);
		parameter.setCustomParam("minCompany", minCompany);
		parameter.setCloseCallBack(closeCallBack);
		return parameter;
	}

	/** The risk result form of the id; null for an empty id. */
	public static FormShowParameter jumpToTctrcRiskParam(String tctrcResultId) {
		// A null or blank id gives no form, so callers must check for null before showing the
		// result.
		if (!StringUtil.isNotEmpty(tctrcResultId)) {
			return null;
		}
		// Opens tctrc_risk_result modally, with the result id as its id custom param.
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("tctrc_risk_result");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("id", tctrcResultId);
		return parameter;
	}
}
