/*
 * Builds a report's sheet list from its template. For every sheet, in template order, it counts
 * the cells, including the dynamic-area rows that the response has, and counts how many of those
 * cells have a non-empty value in showData. The result holds the list under "sheets" and the
 * current sheet key under "current".
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/** The sheets of the report as a tree, each with how many of its cells are filled, and the sheet selected. */
public class QysdsDeclareReportTreeService implements DeclareReportTreeService {
	@Override
	public Map<String, Object> loadTreeByCurrentData(DeclareRequestModel requestModel, DeclareResponseModel responseModel,
			String sheetName, String dataType, Map<String, String> showData) {
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (JSONObject sheet : DeclareTemplateService.sheets(DeclareTemplateService.getTemplate(requestModel.getTemplateId()))) {
			// counts[0] is the total and counts[1] the filled count; an array is used because the
			// lambda cannot assign a local int. E.g. 3 static cells plus a two-field area with
			// rows [5, 6] give a total of 7.
			int[] counts = new int[2];
			DeclareTemplateService.forEachCell(sheet, responseModel.getDynRowList(), (key, def) -> {
				counts[0]++;
				counts[1] += StringUtil.isNotEmpty(showData.get(key)) ? 1 : 0;
			});
			Map<String, Object> node = new HashMap<>();
			node.put("key", sheet.getString("key"));
			node.put("name", sheet.getString("name"));
			node.put("total", counts[0]);
			node.put("filled", counts[1]);
			nodes.add(node);
		}
		Map<String, Object> tree = new HashMap<>();
		tree.put("sheets", nodes);
		// Without a sheetName, the first sheet's key is current.
		tree.put("current", sheetName != null ? sheetName : nodes.get(0).get("key"));
		return tree;
	}
}
