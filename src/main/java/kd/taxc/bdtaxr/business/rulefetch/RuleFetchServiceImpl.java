/*
 * Writes and reads rows of rulefetch_adjust, one per report id and cell key;
 * QysdsDeclareReportCalculateService reads them back to lay them over calculated values.
 */
package kd.taxc.bdtaxr.business.rulefetch;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;

/** The adjusted values of drill-down cells of a report. */
public class RuleFetchServiceImpl {
	public void saveRuleFetchAdjustData(Map<String, String> adjustData, DeclareRequestModel requestModel) {
		if (adjustData == null) {
			return;
		}
		for (Map.Entry<String, String> entry : adjustData.entrySet()) {
			// MERGE on the key columns makes saving a cell again replace its value rather than add
			// a second row.
			DeclareDb.execute("MERGE INTO rulefetch_adjust (report_id, cell_key, adjust_value) KEY (report_id, cell_key) VALUES (?, ?, ?)",
					requestModel.getId(), entry.getKey(), entry.getValue());
		}
	}

	public Map<String, String> getRuleFetchAdjustData(Long reportId) {
		return DeclareDb.queryMap("SELECT cell_key, adjust_value FROM rulefetch_adjust WHERE report_id = ?", reportId);
	}
}
