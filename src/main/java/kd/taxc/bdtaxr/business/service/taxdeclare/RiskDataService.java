/*
 * Reads risk results as one string map per result row.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

public interface RiskDataService {
	List<Map<String, String>> queryTctrcResultMapList(Long orgId, String templateType, String skssqq, String skssqz);
}
