/*
 * Holds what a report is opened with. DeclareDataService.getDeclareData fills id, data and
 * dynRowList; allFormulas and variableKeys are set elsewhere, and every field is null until it is
 * set.
 */
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/** A report's values, its dynamic rows, its formulas and, for each cell, the formula cells that depend on it. */
public class DeclareResponseModel {
	private Long id;
	/**
	 * Maps cell key to saved value text, as read from declare_cell.
	 */
	private Map<String, String> data;
	/**
	 * One entry per dynamic area with its current rows; rowsOf and forEachCell read it to build
	 * the area cell keys.
	 */
	private List<DynamicRowModel> dynRowList;
	private FormulaCollectionVo allFormulas;
	private Map<String, Map<String, String>> variableKeys;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Map<String, String> getData() { return data; }
	public void setData(Map<String, String> data) { this.data = data; }
	public List<DynamicRowModel> getDynRowList() { return dynRowList; }
	public void setDynRowList(List<DynamicRowModel> dynRowList) { this.dynRowList = dynRowList; }
	public FormulaCollectionVo getAllFormulas() { return allFormulas; }
	public void setAllFormulas(FormulaCollectionVo allFormulas) { this.allFormulas = allFormulas; }
	public Map<String, Map<String, String>> getVariableKeys() { return variableKeys; }
	public void setVariableKeys(Map<String, Map<String, String>> variableKeys) { this.variableKeys = variableKeys; }
}
