/*
 * Bundles what one load of the declaration page needs: display values, check formula results, risk
 * results, the request and response models, the template, the custom control and tree data. Each
 * field is final and set once by the constructor, and each getter returns the stored reference as
 * is.
 */
package kd.taxc.bdtaxr.formplugin.taxdeclare.vo;

import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

/** What the page is loaded with. */
public class LoadDeclareDataVo {
	/**
	 * Values are strings, not numbers, so any formatting of an amount happens before it is put
	 * here.
	 */
	private final Map<String, String> showData;
	/**
	 * Each entry is one map of string keys to string values.
	 */
	private final List<Map<String, String>> checkFormulaList;
	private final TctrcwarningVo riskResult;
	private final DeclareRequestModel requestModel;
	private final DeclareResponseModel responseModel;
	private final TemplateVo template;
	private final CustomControl control;
	/**
	 * Values are plain objects, so a reader has to cast each one to the type it expects.
	 */
	private final Map<String, Object> treeData;

	public LoadDeclareDataVo(Map<String, String> showData, List<Map<String, String>> checkFormulaList, TctrcwarningVo riskResult,
			DeclareRequestModel requestModel, DeclareResponseModel responseModel, TemplateVo template, CustomControl control,
			Map<String, Object> treeData, Map<String, EntityField> typeMap) {
		this.showData = showData;
		this.checkFormulaList = checkFormulaList;
		this.riskResult = riskResult;
		this.requestModel = requestModel;
		this.responseModel = responseModel;
		this.template = template;
		this.control = control;
		this.treeData = treeData;
	}

	public Map<String, String> getShowData() { return showData; }
	public List<Map<String, String>> getCheckFormulaList() { return checkFormulaList; }
	public TctrcwarningVo getRiskResult() { return riskResult; }
	public DeclareRequestModel getRequestModel() { return requestModel; }
	public DeclareResponseModel getResponseModel() { return responseModel; }
	public TemplateVo getTemplate() { return template; }
	public CustomControl getControl() { return control; }
	public Map<String, Object> getTreeData() { return treeData; }
}
