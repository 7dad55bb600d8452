/*
 * A plain bean in which every field has a getter and a setter, and only businessMap starts
 * non-null. The shown services read its id as the report id in declare_report and the related
 * tables. They use its templateId to find the template in the data file. Its businessMap supplies
 * the business params that the hide rules are tested against and that InitParamsService lays over
 * the defaults.
 */
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

/** The request that opens a report: org, period, model, template and business parameters. */
public class DeclareRequestModel {
	/**
	 * The report id: the key of declare_report and the report_id of the report's cells and dynamic
	 * rows.
	 */
	private Long id;
	private Long orgId;
	private String skssqq;
	private String skssqz;
	private Long modelId;
	private String templateType;
	/**
	 * Must name a template in the data file; DeclareTemplateService.getTemplate throws for any
	 * other value.
	 */
	private Long templateId;
	private String templateNumber;
	private String baseTemplate;
	private Boolean refresh;
	private String customEvent;
	private String operation;
	private String uniKey;
	/**
	 * Maps param name to value. It starts empty, but the setter may replace it with null, which
	 * getBusinessValue and InitParamsService both allow.
	 */
	private Map<String, String> businessMap = new HashMap<>();
	private Map<String, Object> extendParams;
	private Map<String, Object> ruleParamMap;

	/**
	 * Null when the map is null or lacks the key, so a hide rule never matches a missing param.
	 */
	public String getBusinessValue(String key) {
		return businessMap == null ? null : businessMap.get(key);
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getOrgId() { return orgId; }
	public void setOrgId(Long orgId) { this.orgId = orgId; }
	public String getSkssqq() { return skssqq; }
	public void setSkssqq(String skssqq) { this.skssqq = skssqq; }
	public String getSkssqz() { return skssqz; }
	public void setSkssqz(String skssqz) { this.skssqz = skssqz; }
	public Long getModelId() { return modelId; }
	public void setModelId(Long modelId) { this.modelId = modelId; }
	public String getTemplateType() { return templateType; }
	public void setTemplateType(String templateType) { this.templateType = templateType; }
	public Long getTemplateId() { return templateId; }
	public void setTemplateId(Long templateId) { this.templateId = templateId; }
	public String getTemplateNumber() { return templateNumber; }
	public void setTemplateNumber(String templateNumber) { this.templateNumber = templateNumber; }
	public String getBaseTemplate() { return baseTemplate; }
	public void setBaseTemplate(String baseTemplate) { this.baseTemplate = baseTemplate; }
	public Boolean getRefresh() { return refresh; }
	public void setRefresh(Boolean refresh) { this.refresh = refresh; }
	public String getCustomEvent() { return customEvent; }
	public void setCustomEvent(String customEvent) { this.customEvent = customEvent; }
	public String getOperation() { return operation; }
	public void setOperation(String operation) { this.operation = operation; }
	public String getUniKey() { return uniKey; }
	public void setUniKey(String uniKey) { this.uniKey = uniKey; }
	public Map<String, String> getBusinessMap() { return businessMap; }
	public void setBusinessMap(Map<String, String> businessMap) { this.businessMap = businessMap; }
	public Map<String, Object> getExtendParams() { return extendParams; }
	public void setExtendParams(Map<String, Object> extendParams) { this.extendParams = extendParams; }
	public Map<String, Object> getRuleParamMap() { return ruleParamMap; }
	public void setRuleParamMap(Map<String, Object> ruleParamMap) { this.ruleParamMap = ruleParamMap; }
}
