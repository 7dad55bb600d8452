/*
 * Supplies a request's dynamic rows by passing the request to DeclareDataService.getDynRowList and
 * returning what it gives, with no caching or changes of its own.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.List;

import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDataService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public class TaxDeclareDataServiceImpl implements TaxDeclareDataService {
	@Override
	public List<DynamicRowModel> getDynRowList(DeclareRequestModel requestModel) {
		return DeclareDataService.getDynRowList(requestModel);
	}
}
