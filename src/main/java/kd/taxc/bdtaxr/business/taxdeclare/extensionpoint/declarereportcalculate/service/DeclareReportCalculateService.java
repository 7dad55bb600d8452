/*
 * Extension point applied to a report's values after calculation. afterCalculate gets the dynamic
 * rows and cell types and returns the response, and customAdjustAndCascade receives a values map
 * and returns a map. DeclareReportCalculateFactory gives a handler only for qysds.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public interface DeclareReportCalculateService {
	DeclareResponseModel afterCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
			List<DynamicRowModel> dynRowList, Map<String, EntityField> typeMap);

	Map<String, String> customAdjustAndCascade(DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> currentMap);
}
