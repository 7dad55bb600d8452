/*
 * Mutable bean for one template cell, held in the row lists of TemplateVo.dynamicRow.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

/** A cell of a dynamic area's row in the template. */
public class Cell {
	private String cellKey;
	private boolean dynRowCell;
	/**
	 * Names the cell's dynamic area in the area#startRow form that DynamicRowModel and the keys of
	 * TemplateVo.dynamicRow use.
	 */
	private String dynRowNo;
	private String type;
	private boolean locked;

	public String getCellKey() { return cellKey; }
	public void setCellKey(String cellKey) { this.cellKey = cellKey; }
	public boolean isDynRowCell() { return dynRowCell; }
	public void setDynRowCell(boolean dynRowCell) { this.dynRowCell = dynRowCell; }
	public String getDynRowNo() { return dynRowNo; }
	public void setDynRowNo(String dynRowNo) { this.dynRowNo = dynRowNo; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isLocked() { return locked; }
	public void setLocked(boolean locked) { this.locked = locked; }
}
