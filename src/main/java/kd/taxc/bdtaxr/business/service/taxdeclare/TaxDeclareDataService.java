/*
 * Supplies the dynamic rows of a report's dynamic areas for a request.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public interface TaxDeclareDataService {
	List<DynamicRowModel> getDynRowList(DeclareRequestModel requestModel);
}
