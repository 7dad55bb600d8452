package kd.taxc.bdtaxr.common.refactor.formula.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The calculation formulas by target cell; qformulas: for each cell, the formula cells that use it;
 * cformulas: the sum cells of dynamic areas, with their area; celltypeFormulas: the base-data cells.
 */
public class FormulaCollectionVo {
	private Map<String, FormulaVo> formulas = new HashMap<>();
	private Map<String, Map<String, String>> qformulas = new HashMap<>();
	private Map<String, String> cformulas = new HashMap<>();
	private Map<String, FormulaVo> celltypeFormulas;

	public Map<String, FormulaVo> getFormulas() { return formulas; }
	public void setFormulas(Map<String, FormulaVo> formulas) { this.formulas = formulas; }
	public Map<String, Map<String, String>> getQformulas() { return qformulas; }
	public void setQformulas(Map<String, Map<String, String>> qformulas) { this.qformulas = qformulas; }
	public Map<String, String> getCformulas() { return cformulas; }
	public void setCformulas(Map<String, String> cformulas) { this.cformulas = cformulas; }
	public Map<String, FormulaVo> getCelltypeFormulas() { return celltypeFormulas; }
	public void setCelltypeFormulas(Map<String, FormulaVo> celltypeFormulas) { this.celltypeFormulas = celltypeFormulas; }
}
