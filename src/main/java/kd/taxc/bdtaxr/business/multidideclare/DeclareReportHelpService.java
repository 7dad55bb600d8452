/*
 * Derives what a report page needs from the stored template of the request's template id, together
 * with the dynamic rows of a response. The methods are static and keep no state of their own.
 * getCheckFormulas and parseTemplateByCalResponse change the map or TemplateVo they work on rather
 * than building a new one. checkBeforeSave stops at the first failure, so a save is given one
 * reason at a time.
 */
package kd.taxc.bdtaxr.business.multidideclare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareFormulaService;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.verify.CheckResult;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.DeclareDataCheckVo;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public class DeclareReportHelpService {
	/** The type of each cell of the report, the rows of its dynamic areas included. */
	public static Map<String, EntityField> getEntityFields(DeclareRequestModel requestModel, List<DynamicRowModel> dynRowList) {
		return DeclareTemplateService.getEntityFields(requestModel.getTemplateId(), dynRowList);
	}

	/** The check formulas of the sheets shown. */
	public static Map<String, List<FormulaVo>> getCheckFormulas(DeclareRequestModel requestModel, DeclareResponseModel responseModel, List<String> showItems) {
		Map<String, List<FormulaVo>> checks = DeclareTemplateService.getCheckFormulas(requestModel.getTemplateId(), responseModel.getDynRowList());
		// A null showItems keeps the formulas of every sheet; retainAll on the key set removes the
		// unlisted sheets from the returned map itself.
		if (showItems != null) {
			checks.keySet().retainAll(showItems);
		}
		return checks;
	}

	/** The template's dynamic areas grown to the rows that the response has. */
	public static TemplateVo parseTemplateByCalResponse(TemplateVo template, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, Map<String, EntityField> typeMap) {
		for (JSONObject area : DeclareTemplateService.areas(DeclareTemplateService.getTemplate(requestModel.getTemplateId()))) {
			String dynRowNo = DeclareTemplateService.dynRowNo(area);
			// Only areas the given template already holds are replaced, each with one row of cells
			// per row the response lists for that area; other areas of the stored template are
			// skipped.
			if (template.getDynamicRow().containsKey(dynRowNo)) {
				List<List<Cell>> rows = new ArrayList<>();
				DeclareTemplateService.rowsOf(area, responseModel.getDynRowList()).forEach(row -> rows.add(DeclareTemplateService.rowCells(area, row, null)));
				template.getDynamicRow().put(dynRowNo, rows);
			}
		}
		return template;
	}

	/** Fails with the reason when a value does not fit its cell's type or a check that blocks saving fails. */
	public static CheckResult checkBeforeSave(DeclareDataCheckVo vo) {
		for (Map.Entry<String, String> entry : vo.getData().entrySet()) {
			String message = DeclareFormulaService.checkType(entry.getKey(), entry.getValue(), vo.getTypeMap());
			// An empty message means the value fits its type; type errors are reported before any
			// check formula runs.
			if (!message.isEmpty()) {
				return new CheckResult(false, message);
			}
		}
		List<FormulaVo> checks = vo.getCheckFormulas();
		// When the vo carries no check formulas, the checks of every sheet are taken from the
		// template and flattened into one list.
		if (checks == null) {
			checks = new ArrayList<>();
			DeclareTemplateService.getCheckFormulas(vo.getRequestModel().getTemplateId(), vo.getDynRowList()).values().forEach(checks::addAll);
		}
		for (FormulaVo check : checks) {
			// A failing check that is not marked forbidSave never blocks; a blocking failure
			// reports the formula name as its reason.
			if (check.isForbidSave() && !DeclareFormulaService.passes(check, vo.getData())) {
				return new CheckResult(false, check.getFormulaName());
			}
		}
		return new CheckResult(true, null);
	}
}
