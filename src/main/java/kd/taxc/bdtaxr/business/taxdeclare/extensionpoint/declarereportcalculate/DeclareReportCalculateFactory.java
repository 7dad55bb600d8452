package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl.QysdsDeclareReportCalculateService;

/** The DeclareReportCalculate handler of a template type; null for a type with none. */
public class DeclareReportCalculateFactory {
	public static DeclareReportCalculateService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDeclareReportCalculateService() : null;
	}
}
