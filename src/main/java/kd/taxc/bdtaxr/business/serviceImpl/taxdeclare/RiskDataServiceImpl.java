/*
 * Runs one parameterized query on tctrc_result and returns the rows in id order, each as a map
 * from column name to String.valueOf of its value.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.HashMap;

import kd.taxc.bdtaxr.business.service.taxdeclare.RiskDataService;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;

public class RiskDataServiceImpl implements RiskDataService {
	@Override
	public List<Map<String, String>> queryTctrcResultMapList(Long orgId, String templateType, String skssqq, String skssqz) {
		List<Map<String, String>> results = new ArrayList<>();
		for (Map<String, Object> row : DeclareDb.query("SELECT id, risk_level, message FROM tctrc_result"
				+ " WHERE org_id = ? AND template_type = ? AND skssqq = ? AND skssqz = ? ORDER BY id", orgId, templateType, skssqq, skssqz)) {
			Map<String, String> result = new HashMap<>();
			// String.valueOf turns a null column into the text null; a query with no rows gives an
			// empty list.
			row.forEach((key, value) -> result.put(key, String.valueOf(value)));
			results.add(result);
		}
		return results;
	}
}
