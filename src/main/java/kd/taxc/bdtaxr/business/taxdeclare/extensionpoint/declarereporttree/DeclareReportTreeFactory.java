package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl.QysdsDeclareReportTreeService;

/** The DeclareReportTree handler of a template type; null for a type with none. */
public class DeclareReportTreeFactory {
	public static DeclareReportTreeService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDeclareReportTreeService() : null;
	}
}
