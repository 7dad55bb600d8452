/*
 * Both hooks run the same adjust step and differ only in the formulas, values and cell types they
 * pass to it. afterCalculate uses the template's calculation formulas for the given dynamic rows
 * and writes into the response's data. customAdjustAndCascade uses the response's own formulas and
 * the given map. Each hook returns the object it changed.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportcalculate.service.DeclareReportCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareFormulaService;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/** Puts the report's saved drill-down adjustments over the calculated values, and recalculates what depends on them. */
public class QysdsDeclareReportCalculateService implements DeclareReportCalculateService {
	@Override
	public DeclareResponseModel afterCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
			List<DynamicRowModel> dynRowList, Map<String, EntityField> typeMap) {
		adjust(responseModel.getId(), DeclareTemplateService.getCalFormulas(requestModel.getTemplateId(), dynRowList), responseModel.getData(), typeMap);
		return responseModel;
	}

	@Override
	public Map<String, String> customAdjustAndCascade(DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> currentMap) {
		adjust(responseModel.getId(), responseModel.getAllFormulas(), currentMap,
				DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList()));
		return currentMap;
	}

	private void adjust(Long reportId, FormulaCollectionVo formulas, Map<String, String> values, Map<String, EntityField> typeMap) {
		Map<String, String> adjustData = new RuleFetchServiceImpl().getRuleFetchAdjustData(reportId);
		// A report without saved adjustments leaves the values untouched.
		if (adjustData.isEmpty()) {
			return;
		}
		// Adjusted values go in before calculating, so dependent formulas read them.
		values.putAll(adjustData);
		Set<String> targets = DeclareFormulaService.withDependents(adjustData.keySet(), formulas);
		// The adjusted cells themselves are dropped from the targets so their own formulas cannot
		// overwrite the saved values: with A1 adjusted to 100 and B1 = A1 * 2, the targets become
		// B1 alone, and B1 is recalculated as 200.
		targets.removeAll(adjustData.keySet());
		DeclareFormulaService.calculate(targets, formulas.getFormulas(), values, typeMap);
	}
}
