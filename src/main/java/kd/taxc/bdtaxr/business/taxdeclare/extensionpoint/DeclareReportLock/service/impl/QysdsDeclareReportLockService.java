/*
 * Locks, for the qysds template type, every cell that has an entry in the response's cformulas.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.DeclareReportLock.service.DeclareReportLockService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public class QysdsDeclareReportLockService implements DeclareReportLockService {
	/** The sums of dynamic areas are read-only. */
	@Override
	public List<String> lockCells(DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> showData) {
		// A new list of the keys is returned, so the caller may change it without changing the
		// formulas map.
		return new ArrayList<>(responseModel.getAllFormulas().getCformulas().keySet());
	}
}
