/*
 * Carries everything one save of a report needs, as plain mutable properties, and
 * DeclareServiceEnum.SAVE_DECLARE_DATA hands an instance to DeclareDataService.saveDeclareData.
 * The ids, the skssqq and skssqz strings and the template type say which report is written. The
 * string maps carry its values and remarks, and typeMap gives the EntityField of each cell.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Map;

import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/** What a save writes: the report, its values (all, as first loaded, edited by hand) and remarks. */
public class TaxDeclareSaveDataDto {
	private Long modelId;
	private Long orgId;
	private Long sbbId;
	private String skssqq;
	private String skssqz;
	private String templateType;
	/**
	 * Boxed, so apart from true or false it stays null when never set.
	 */
	private Boolean refresh;
	private String customEvent;
	private String uniKey;
	private Map<String, String> currMap;
	private Map<String, String> updateMap;
	private Map<String, String> remarkMap;
	/**
	 * Keyed by cell key like the value maps; in DataFormatUtils a key missing here keeps its raw
	 * text, and batchDataToDbTypeFormat leaves that value out altogether.
	 */
	private Map<String, EntityField> typeMap;
	private Map<String, String> newMaps;
	private Map<String, Object> extendParams;

	public Long getModelId() { return modelId; }
	public void setModelId(Long modelId) { this.modelId = modelId; }
	public Long getOrgId() { return orgId; }
	public void setOrgId(Long orgId) { this.orgId = orgId; }
	public Long getSbbId() { return sbbId; }
	public void setSbbId(Long sbbId) { this.sbbId = sbbId; }
	public String getSkssqq() { return skssqq; }
	public void setSkssqq(String skssqq) { this.skssqq = skssqq; }
	public String getSkssqz() { return skssqz; }
	public void setSkssqz(String skssqz) { this.skssqz = skssqz; }
	public String getTemplateType() { return templateType; }
	public void setTemplateType(String templateType) { this.templateType = templateType; }
	public void setRefresh(Boolean refresh) { this.refresh = refresh; }
	public void setCustomEvent(String customEvent) { this.customEvent = customEvent; }
	public void setUniKey(String uniKey) { this.uniKey = uniKey; }
	public Map<String, String> getCurrMap() { return currMap; }
	/**
	 * Each map setter stores the caller's map itself, not a copy, so changes the caller makes
	 * afterwards are seen by whoever reads this object.
	 */
	public void setCurrMap(Map<String, String> currMap) { this.currMap = currMap; }
	public Map<String, String> getUpdateMap() { return updateMap; }
	public void setUpdateMap(Map<String, String> updateMap) { this.updateMap = updateMap; }
	public Map<String, String> getRemarkMap() { return remarkMap; }
	public void setRemarkMap(Map<String, String> remarkMap) { this.remarkMap = remarkMap; }
	public Map<String, EntityField> getTypeMap() { return typeMap; }
	public void setTypeMap(Map<String, EntityField> typeMap) { this.typeMap = typeMap; }
	public Map<String, String> getNewMaps() { return newMaps; }
	public void setNewMaps(Map<String, String> newMaps) { this.newMaps = newMaps; }
	public void setExtendParams(Map<String, Object> extendParams) { this.extendParams = extendParams; }
}
