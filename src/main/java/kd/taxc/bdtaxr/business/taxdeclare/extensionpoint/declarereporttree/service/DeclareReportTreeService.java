/*
 * Builds the sheet tree of an open report from the request, its response data and the values
 * shown.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

public interface DeclareReportTreeService {
	/**
	 * Returns the tree as a map; sheetName picks the current sheet and showData holds the shown
	 * values by cell key.
	 */
	Map<String, Object> loadTreeByCurrentData(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
			String sheetName, String dataType, Map<String, String> showData);
}
