/*
 * Replaces the stored risk items of one report and item type. It deletes them, then inserts one
 * row per check result with kind check and one per warning with kind risk, keeping only each map's
 * message.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.common.declare.service.DeclareDb;

public class SavetaxDeclareServiceImpl implements SavetaxDeclareService {
	@Override
	public void saveRiskItem(String sbbId, List<Map<String, String>> checkResults, List<Map<String, String>> warnings, int type) {
		// A non-numeric sbbId throws NumberFormatException before anything is deleted; empty lists
		// just clear the items of that type.
		Long reportId = Long.valueOf(sbbId);
		DeclareDb.execute("DELETE FROM declare_risk_item WHERE report_id = ? AND item_type = ?", reportId, type);
		for (Map<String, String> check : checkResults) {
			DeclareDb.execute("INSERT INTO declare_risk_item (report_id, item_type, kind, message) VALUES (?, ?, ?, ?)",
					reportId, type, "check", check.get("message"));
		}
		for (Map<String, String> warning : warnings) {
			DeclareDb.execute("INSERT INTO declare_risk_item (report_id, item_type, kind, message) VALUES (?, ?, ?, ?)",
					reportId, type, "risk", warning.get("message"));
		}
	}
}
