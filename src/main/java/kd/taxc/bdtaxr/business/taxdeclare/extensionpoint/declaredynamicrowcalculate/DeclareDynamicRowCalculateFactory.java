package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl.QysdsDynamicRowCalculateService;

/** The DeclareDynamicRowCalculate handler of a template type; null for a type with none. */
public class DeclareDynamicRowCalculateFactory {
	public static DeclareDynamicRowCalculateService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDynamicRowCalculateService() : null;
	}
}
