package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

public interface SavetaxDeclareService {
	/** Keeps the failed checks and risk warnings of a report, replacing those of the same type. */
	void saveRiskItem(String sbbId, List<Map<String, String>> checkResults, List<Map<String, String>> warnings, int type);
}
