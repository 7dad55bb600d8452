package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/** What is kept with a report after its values are saved. */
public interface DeclareReportSaveService {
	void saveTeeData(DeclareRequestModel requestModel, Map<String, String> treeData);

	void saveBusinessData(Map<String, Object> requestMap, Map<String, Object> resultMap);
}
