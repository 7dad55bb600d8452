package kd.taxc.bdtaxr.common.declare.model.result;

import java.util.List;
import java.util.Map;

/** What a dynamic-row handler asks for: cells to change, rows to add (by area, their values), rows to delete (by area, their indexes from 1). */
public class DeclareDynamicRowCalculateServiceResult {
	private Map<String, String> changeCells;
	private Map<String, Map<String, String>> dynRowForAdd;
	private Map<String, List<Integer>> dynRowCellListForDel;

	public Map<String, String> getChangeCells() { return changeCells; }
	public void setChangeCells(Map<String, String> changeCells) { this.changeCells = changeCells; }
	public Map<String, Map<String, String>> getDynRowForAdd() { return dynRowForAdd; }
	public void setDynRowForAdd(Map<String, Map<String, String>> dynRowForAdd) { this.dynRowForAdd = dynRowForAdd; }
	public Map<String, List<Integer>> getDynRowCellListForDel() { return dynRowCellListForDel; }
	public void setDynRowCellListForDel(Map<String, List<Integer>> dynRowCellListForDel) { this.dynRowCellListForDel = dynRowCellListForDel; }
}
