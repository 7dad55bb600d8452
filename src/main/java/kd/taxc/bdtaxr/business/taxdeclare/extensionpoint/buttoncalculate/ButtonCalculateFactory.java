package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.ButtonCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.impl.FormulaButtonCalculateService;

/** The button handler of a template type: every type's buttons recalculate the cells their args name. */
public class ButtonCalculateFactory {
	public static ButtonCalculateService createHandler(String templateType) {
		return new FormulaButtonCalculateService();
	}
}
