package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.impl.QysdsDeclareReportHideService;

/** The DeclareReportHide handler of a template type; null for a type with none. */
public class DeclareReportHideFactory {
	public static DeclareReportHideService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDeclareReportHideService() : null;
	}
}
