/*
 * Decides which sheets to hide from the template's hideSheets object, where each key is a rule
 * param=value and each value is an array of sheet keys. hideSheets looks the template up by the
 * request's templateId, tests every rule against the request's business params and gathers the
 * sheets of the rules that hold. The other five hooks all return null.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/** Hides the sheets that the template's rules ({@code param=value}) name for the request's business params. */
public class QysdsDeclareReportHideService implements DeclareReportHideService {
	@Override
	public List<String> hideSheets(DeclareRequestModel requestModel) {
		List<String> sheets = new ArrayList<>();
		// The rules come from the template data itself, so getTemplate throws for an unknown
		// templateId; a template without hideSheets gives an empty list.
		JSONObject rules = DeclareTemplateService.getTemplate(requestModel.getTemplateId()).getJSONObject("hideSheets");
		if (rules != null) {
			for (Map.Entry<String, Object> rule : rules.entrySet()) {
				// Splits at the first '=' only, so the key 'kind=a=b' tests param kind against
				// 'a=b'.
				String[] condition = rule.getKey().split("=", 2);
				// The rule value is compared with the param and not the reverse, so a missing
				// param (null) never matches. E.g. rule 'small=1' with business param small=1 adds
				// its sheets; lists of several matching rules are joined in entry order,
				// duplicates kept.
				if (condition[1].equals(requestModel.getBusinessValue(condition[0]))) {
					sheets.addAll(rules.getJSONArray(rule.getKey()).toJavaList(String.class));
				}
			}
		}
		return sheets;
	}

	/**
	 * Returns null rather than an empty list, as do the four hooks below it.
	 */
	@Override
	public List<String> hideRow(List<DynamicRowModel> dynRowList) {
		return null;
	}

	@Override
	public Map<String, List<Integer>> hideRowByRowNum(DeclareRequestModel requestModel) {
		return null;
	}

	@Override
	public List<String> hideCol(DeclareRequestModel requestModel) {
		return null;
	}

	@Override
	public List<String> hideRowByRequestModel(DeclareRequestModel requestModel) {
		return null;
	}

	@Override
	public List<String> hideModificationNotes() {
		return null;
	}
}
