/*
 * Extension point for the read-only cells of a report; DeclareReportLockFactory gives the handler
 * of a template type, or null when the type has none.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public interface DeclareReportLockService {
	/** The cells shown read-only. */
	List<String> lockCells(DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> showData);
}
