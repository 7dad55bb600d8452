/*
 * Turns the ids stored in base-data cells into readable text: for each such cell that has a value,
 * it looks up the name of every id in the table that the cell's formula names.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import com.alibaba.fastjson.JSONArray;

import kd.taxc.bdtaxr.business.service.taxdeclare.BaseDataService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class BaseDataServiceImpl implements BaseDataService {
	@Override
	public void queryBaseDataMulti(Map<String, String> showData, Map<String, String> data, List<DynamicRowModel> dynRowList,
			DeclareRequestModel requestModel, Map<String, FormulaVo> celltypeFormulas) {
		// Null formulas add nothing to showData.
		if (celltypeFormulas == null) {
			return;
		}
		for (FormulaVo formula : celltypeFormulas.values()) {
			String value = showData.get(formula.getFormulaKey());
			if (!StringUtil.isNotEmpty(value)) {
				continue;
			}
			// The formula name holds a JSON array whose first object's val is the table to look
			// the names up in.
			String entity = JSONArray.parseArray(formula.getFormulaName()).getJSONObject(0).getString("val");
			List<Long> ids = TemplateShowUtils.getBaseDataIdList(value);
			List<String> names = new ArrayList<>();
			// the entity is the table of its rows; it comes from the template, never from the page
			for (Long id : ids) {
				// Runs one query per id; names follow the id order, and an id with no row adds no
				// name.
				DeclareDb.query("SELECT name FROM " + entity + " WHERE id = ?", id).forEach(row -> names.add((String) row.get("name")));
			}
			// Names are joined with the ideographic comma, and a value whose ids match no rows
			// gets an empty text.
			showData.put(formula.getFormulaKey() + "_text", String.join("、", names));
		}
	}
}
