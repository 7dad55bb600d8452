/*
 * Handles a report button by recalculating the chosen cells. Both steps read the chosen cells from
 * the CUSTOMARGS page-cache entry and keep only those that have a formula. checkButtonCalculate
 * decides whether to go on. buttonCalculate then computes those cells from the values cached under
 * updata_cellid_save and returns just those cells.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.business.constant.CheckFailTypeEnum;
import kd.taxc.bdtaxr.business.domain.CheckResultDto;
import kd.taxc.bdtaxr.business.multidideclare.DeclareReportHelpService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service.ButtonCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareFormulaService;
import kd.taxc.bdtaxr.common.taxdeclare.AbstractTaxDeclarePluginNew;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;

/** Recalculates from their formulas the cells that the button's args name ({@code cells}). */
public class FormulaButtonCalculateService implements ButtonCalculateService {
	private static List<String> cellsWithFormula(DeclareResponseModel responseModel, List<String> cells) {
		// Keeps the chosen order and any duplicates, dropping cells with no entry in the
		// response's formulas.
		List<String> result = new ArrayList<>(cells);
		result.retainAll(responseModel.getAllFormulas().getFormulas().keySet());
		return result;
	}

	private static List<String> cells(AbstractTaxDeclarePluginNew plugin) {
		JSONObject args = TreeUtils.getCache(plugin.getPageCache(), "CUSTOMARGS", JSONObject.class);
		// Missing args or a missing cells array give an empty list, which checkButtonCalculate
		// turns into the no-formula alert.
		return args == null || args.getJSONArray("cells") == null ? new ArrayList<>() : args.getJSONArray("cells").toJavaList(String.class);
	}

	@Override
	public CheckResultDto checkButtonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin) {
		List<String> cells = cells(plugin);
		List<String> withFormula = cellsWithFormula(responseModel, cells);
		// The checks run in a fixed order and only the first that applies is reported. If no cell
		// has a formula, an alert ends the calculation. If any formula cell is a key of
		// updata_cellid, the user is asked to confirm. If only some cells have formulas, an alert
		// is shown. With cells A1, A2 and A3, formulas on A1 and A2, and A1 edited, the user is
		// asked to confirm.
		if (withFormula.isEmpty()) {
			return CheckResultDto.fail(CheckFailTypeEnum.SHOW_ALERT,
					ResManager.loadKDString("所选单元格均无计算公式，无法重算。", "FormulaButtonCalculateService_0", "taxc-bdtaxr", new Object[0]), true);
		}
		Map<String, String> edited = TreeUtils.getCache(plugin.getPageCache(), "updata_cellid", Map.class);
		if (edited != null && withFormula.stream().anyMatch(edited::containsKey)) {
			return CheckResultDto.fail(CheckFailTypeEnum.SHOW_CONFIRM,
					ResManager.loadKDString("单元格已手工修改，重算将覆盖修改的值，是否继续？", "FormulaButtonCalculateService_1", "taxc-bdtaxr", new Object[0]), false);
		}
		if (withFormula.size() < cells.size()) {
			return CheckResultDto.fail(CheckFailTypeEnum.SHOW_ALERT,
					ResManager.loadKDString("部分单元格无计算公式，只重算有公式的单元格。", "FormulaButtonCalculateService_2", "taxc-bdtaxr", new Object[0]), false);
		}
		return CheckResultDto.success();
	}

	@Override
	public Map<String, String> buttonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin) {
		List<String> withFormula = cellsWithFormula(responseModel, cells(plugin));
		Map<String, String> values = TreeUtils.getCache(plugin.getPageCache(), "updata_cellid_save", Map.class);
		DeclareFormulaService.calculate(withFormula, responseModel.getAllFormulas().getFormulas(), values,
				DeclareReportHelpService.getEntityFields(requestModel, responseModel.getDynRowList()));
		Map<String, String> result = new HashMap<>();
		// Values are read back from the cached map after calculate, and only the recalculated
		// cells are returned.
		withFormula.forEach(cell -> result.put(cell, values.get(cell)));
		return result;
	}
}
