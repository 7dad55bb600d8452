/*
 * Mutable holder of one template as the page receives it; TaxDeclarePluginService.loadPageMulti
 * copies template, dynamicRow and showItems into the map that is sent to the custom control.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;

/** A template as shown: its sheets as JSON, the rows of its dynamic areas by dynRowNo, and the sheets shown. */
public class TemplateVo {
	private Long templateId;
	private String templateNumber;
	private String template;
	/**
	 * For each dynamic area, keyed by its area#startRow dynRowNo, a list of rows, each row a list
	 * of its Cells.
	 */
	private Map<String, List<List<Cell>>> dynamicRow;
	private List<String> showItems;

	public Long getTemplateId() { return templateId; }
	public void setTemplateId(Long templateId) { this.templateId = templateId; }
	public String getTemplateNumber() { return templateNumber; }
	public void setTemplateNumber(String templateNumber) { this.templateNumber = templateNumber; }
	public String getTemplate() { return template; }
	public void setTemplate(String template) { this.template = template; }
	public Map<String, List<List<Cell>>> getDynamicRow() { return dynamicRow; }
	public void setDynamicRow(Map<String, List<List<Cell>>> dynamicRow) { this.dynamicRow = dynamicRow; }
	public List<String> getShowItems() { return showItems; }
	public void setShowItems(List<String> showItems) { this.showItems = showItems; }
}
