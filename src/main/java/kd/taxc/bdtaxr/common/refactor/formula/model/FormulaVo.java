package kd.taxc.bdtaxr.common.refactor.formula.model;

/**
 * A formula of the template. Calculation: the target cell and its expression. Check: the expression that must
 * hold, its message as name, and whether it blocks saving. Cell type: the base-data cell and its entity as name.
 */
public class FormulaVo {
	private String formulaKey;
	private String formulaName;
	private String formula;
	private boolean forbidSave;

	public FormulaVo() {
	}

	public FormulaVo(String formulaKey, String formulaName, String formula, boolean forbidSave) {
		this.formulaKey = formulaKey;
		this.formulaName = formulaName;
		this.formula = formula;
		this.forbidSave = forbidSave;
	}

	public String getFormulaKey() { return formulaKey; }
	public void setFormulaKey(String formulaKey) { this.formulaKey = formulaKey; }
	public String getFormulaName() { return formulaName; }
	public void setFormulaName(String formulaName) { this.formulaName = formulaName; }
	public String getFormula() { return formula; }
	public void setFormula(String formula) { this.formula = formula; }
	public boolean isForbidSave() { return forbidSave; }
	public void setForbidSave(boolean forbidSave) { this.forbidSave = forbidSave; }
}
