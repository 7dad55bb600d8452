/*
 * Writes a report's tree and its business data as JSON text into the tree and business_data
 * columns of its declare_report row, each with one UPDATE through DeclareDb. Neither method
 * inserts a row, so the report row must already exist for anything to be kept.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.impl;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;

/** Keeps the report's tree and its business data with the report. */
public class QysdsDeclareReportSaveService implements DeclareReportSaveService {
	@Override
	public void saveTeeData(DeclareRequestModel requestModel, Map<String, String> treeData) {
		// The row is picked by the request's id; the whole tree map is serialised with fastjson.
		DeclareDb.execute("UPDATE declare_report SET tree = ? WHERE id = ?", JSON.toJSONString(treeData), requestModel.getId());
	}

	@Override
	public void saveBusinessData(Map<String, Object> requestMap, Map<String, Object> resultMap) {
		// The row is the one whose id equals the request map's "Id" entry, and the whole request
		// map, that entry included, becomes the stored JSON.
		DeclareDb.execute("UPDATE declare_report SET business_data = ? WHERE id = ?", JSON.toJSONString(requestMap), requestMap.get("Id"));
	}
}
