package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service.DeclareReportLockService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service.impl.QysdsDeclareReportLockService;

/** The DeclareReportLock handler of a template type; null for a type with none. */
public class DeclareReportLockFactory {
	public static DeclareReportLockService createHandler(String templateType) {
		return "qysds".equals(templateType) ? new QysdsDeclareReportLockService() : null;
	}
}
