package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/** What the template hides: rows (table#row), rows by number per table, columns (table#field), notes, sheets. */
public interface DeclareReportHideService {
	List<String> hideRow(List<DynamicRowModel> dynRowList);

	Map<String, List<Integer>> hideRowByRowNum(DeclareRequestModel requestModel);

	List<String> hideCol(DeclareRequestModel requestModel);

	List<String> hideRowByRequestModel(DeclareRequestModel requestModel);

	List<String> hideModificationNotes();

	List<String> hideSheets(DeclareRequestModel requestModel);
}
