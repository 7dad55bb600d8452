package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.impl.QysdsDeclareReportSaveService;

/** The DeclareReportSave handler of a template type; null for a type with none. */
public class DeclareReportSaveFactory {
	public static DeclareReportSaveService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDeclareReportSaveService() : null;
	}
}
