package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

public interface BaseDataService {
	/** Puts {@code <cell>_text}, the names of the chosen rows, for each base-data cell that has a value. */
	void queryBaseDataMulti(Map<String, String> showData, Map<String, String> data, List<DynamicRowModel> dynRowList,
			DeclareRequestModel requestModel, Map<String, FormulaVo> celltypeFormulas);
}
