/*
 * Looks only at changed cells whose key is area#row#item and whose area matches one of the
 * response's dynamic areas. Each such cell clears its row's itemamount. The cell's value and its
 * row's place in the area then decide whether the result also asks to add or delete a row. The
 * added-row and deleted-row hooks ask for nothing more.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service.DeclareDynamicRowCalculateService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.bdtaxr.common.taxdeclare.AbstractTaxDeclarePluginNew;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Preferential items: a changed item clears its amount; an item filled in an area's last row adds an empty row
 * after it; an item cleared deletes its row, unless it is the area's only row.
 */
public class QysdsDynamicRowCalculateService implements DeclareDynamicRowCalculateService {
	@Override
	public DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> changeCells, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin) {
		Map<String, String> changes = new HashMap<>();
		Map<String, Map<String, String>> rowsForAdd = new HashMap<>();
		// Keys are full dynRowNo values; an area to add a row to maps to an empty map, and rows to
		// delete are listed as 1-based positions in the area.
		Map<String, List<Integer>> rowsForDel = new HashMap<>();
		for (Map.Entry<String, String> cell : changeCells.entrySet()) {
			String[] key = cell.getKey().split("#");
			for (DynamicRowModel area : responseModel.getDynRowList()) {
				String[] dynRowNo = area.getDynRowNo().split("#");
				// Keys without exactly three parts, fields other than item, and other areas are
				// skipped; the row part must be numeric.
				if (key.length != 3 || !"item".equals(key[2]) || !dynRowNo[0].equals(key[0])) {
					continue;
				}
				int row = Integer.parseInt(key[1]);
				changes.put(key[0] + "#" + row + "#itemamount", "");
				if (!StringUtil.isNotEmpty(cell.getValue())) {
					if (area.getRowList().size() > 1) {
						// The position counts from the area's first row, which is the second part
						// of dynRowNo: for A#5 and cell A#7#item it is 7 - 5 + 1 = 3.
						rowsForDel.computeIfAbsent(area.getDynRowNo(), k -> new ArrayList<>()).add(row - Integer.parseInt(dynRowNo[1]) + 1);
					}
				} else if (row == area.getRowList().get(area.getRowList().size() - 1)) {
					// A filled item asks for a row only when its row number equals the last entry
					// of rowList; in an earlier row it only clears the amount.
					rowsForAdd.put(area.getDynRowNo(), new HashMap<>());
				}
			}
		}
		// When no item cell changed, the result is null rather than an empty result.
		if (changes.isEmpty()) {
			return null;
		}
		DeclareDynamicRowCalculateServiceResult result = new DeclareDynamicRowCalculateServiceResult();
		result.setChangeCells(changes);
		result.setDynRowForAdd(rowsForAdd);
		result.setDynRowCellListForDel(rowsForDel);
		return result;
	}

	@Override
	public DeclareDynamicRowCalculateServiceResult dynamicRowCalculateAfterAddRow(String dynRowNo, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin) {
		return null;
	}

	@Override
	public DeclareDynamicRowCalculateServiceResult dynamicRowCalculateAfterDelRow(List<Map<String, String>> cells, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin) {
		return null;
	}
}
