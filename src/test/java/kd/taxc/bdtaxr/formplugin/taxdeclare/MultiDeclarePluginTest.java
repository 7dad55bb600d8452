/*
 * Runs the declaration plug-in end to end: each test builds a Host from a JSON request, plays user
 * actions as custom events, closed-form callbacks, confirm answers and saves, then checks the page
 * map, the forms and messages recorded on the view and its parent, and database rows. The
 * in-memory H2 database lives as long as the JVM, so saved reports and any table change carry over
 * between tests. Report 1 is the sample report. A custom event opens a form or prompt first; its
 * closed callback or confirm answer follows.
 */
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/** Drives the plug-in through the host stand-in on the sample report, as the runner does. */
public class MultiDeclarePluginTest {
	/**
	 * Cell keys are this prefix plus a field, as in ZB + "lrze".
	 */
	private static final String ZB = "tccit_qysds_zb#1#";
	/**
	 * Row n's cells are DYN + n + "#" + field; DYN + "1" is also the key addRow takes and under
	 * which dynamicRow lists the rows.
	 */
	private static final String DYN = "tccit_qysds_ext_dyn1#";
	/**
	 * The escaped formulaName is a JSON array whose val names the list form to open; replacing
	 * "1#item" retargets row 2 and leaves that name alone.
	 */
	private static final String ROW1 = "{\"formulaVo\":{\"formulaKey\":\"" + DYN + "1#item\",\"formulaName\":\"[{\\\"val\\\":\\\"bdtaxr_preferential_item\\\"}]\"}}";

	/**
	 * fastjson's toJSONString drops keys whose value is null, so a null id or orgId sends a
	 * request without that key.
	 */
	private static JSONObject request(Object id, boolean refresh) {
		return JSON.parseObject("{\"orgId\":100001,\"skssqq\":\"2026-01-01\",\"skssqz\":\"2026-12-31\",\"modelId\":1001,"
				+ "\"templateType\":\"qysds\",\"operation\":\"edit\",\"uniKey\":\"qysds_100001_2026\"}")
				.fluentPut("id", id).fluentPut("refresh", refresh);
	}

	/** A new, empty report when id is null. */
	private static Host open(Object id, boolean refresh) {
		return new Host(request(id, refresh).toJSONString());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> data(Host host) {
		// Amounts come back with two decimals, so an edit of "500" reads "500.00".
		return (Map<String, String>) host.page().get("data");
	}

	private static int rows(Host host) {
		return ((Map<String, List<?>>) host.page().get("dynamicRow")).get(DYN + "1").size();
	}

	private static void edit(Host host, String cellKey, String value) {
		// The value goes as the raw typed string, so letters reach the plug-in's own number check.
		host.custom("changeData", new JSONObject().fluentPut("cellKey", cellKey).fluentPut("value", value).toJSONString());
	}

	private static void pick(Host host, Object... ids) {
		// One object per id, with number "N" + id, delivered as the close result under the
		// showBaseData action id.
		JSONArray rows = new JSONArray();
		for (Object id : ids) {
			rows.add(new JSONObject().fluentPut("id", id).fluentPut("number", "N" + id));
		}
		host.closed("showBaseData", rows.toJSONString());
	}

	private static FormShowParameter lastForm(Host host) {
		// Throws IndexOutOfBoundsException when no form has been shown yet.
		return host.view.shownForms.get(host.view.shownForms.size() - 1);
	}

	private static String lastError(Host host) {
		// Reads the plug-in's own view; errors raised while opening land on the parent view
		// instead.
		return host.view.errorNotifications.get(host.view.errorNotifications.size() - 1);
	}

	@Test
	public void opensTheSampleReportWithItsComputedCells() {
		Host host = open(1, true);
		assertEquals("400000.00", data(host).get(ZB + "lrze"));
		assertEquals("80000.00", data(host).get(ZB + "sjynse"));
		assertEquals("高新技术企业减按15%税率征收", data(host).get(DYN + "1#item_text"));
		assertEquals(0, ((List<?>) host.page().get("checkResult")).size());
		assertTrue(host.parentView.clientCallBacks.contains("0"));
	}

	@Test
	public void refusesARequestWithoutOrgOrWithoutTemplateForItsPeriod() {
		// The Host constructor does not throw on a bad request; the refusal is the parent view's
		// first error.
		Host noTemplate = new Host(request(1, true).fluentPut("skssqq", "2025-01-01").fluentPut("skssqz", "2025-12-31").toJSONString());
		Host noOrg = new Host(request(1, true).fluentPut("orgId", null).toJSONString());
		assertTrue(noOrg.parentView.errorNotifications.get(0).contains("组织"));
		assertEquals("当前所属税期申报表模板尚未维护，暂不支持申报", noTemplate.parentView.errorNotifications.get(0));
	}

	@Test
	public void aBusinessParamOfTheRequestHidesTheSheetsThatItsRuleNames() {
		Host host = new Host(request(1, true).fluentPut("businessMap", new JSONObject().fluentPut("accountsettype", "2")).toJSONString());
		assertEquals(Collections.singletonList("tccit_qysds_zb"), host.page().get("showItems"));
	}

	@Test
	public void editRecalculatesTheCellsThatDependOnItAndTheChecks() {
		Host host = open(1, true);
		// The figures fit sjynse = a quarter of lrze less the sample's 20000 deduction: 400000
		// gives 80000, and −200000 gives −50000 − 20000 = −70000, which fails zb_sjynse.
		edit(host, ZB + "yycb", "1200000");
		assertEquals("-200000.00", data(host).get(ZB + "lrze"));
		assertEquals("-70000.00", data(host).get(ZB + "sjynse"));
		assertEquals("zb_sjynse", ((List<Map<String, String>>) host.page().get("checkResult")).get(0).get("formulaKey"));
		assertEquals(Boolean.TRUE, host.parentView.enabled.get("save"));
	}

	@Test
	public void lettersInAnAmountAreRefusedOnEditAndOnSave() {
		// The same check runs on edit, as an error, and on save, as the result message.
		Host host = open(null, true);
		edit(host, ZB + "yysr", "abc");
		assertEquals("营业收入只能填写数字", lastError(host));
		assertEquals("营业收入只能填写数字", host.save().getMessage());
	}

	@Test
	public void savedValuesAndRemarksComeBackWhenReopened() {
		Host host = open(null, true);
		// The id is read before saving, so the reopen below reads the same report.
		Object id = host.page().get("id");
		host.custom("showAddRemark", "{\"cellKey\":\"" + ZB + "yysr\"}");
		assertEquals(ZB + "yysr", lastForm(host).getCustomParam("cellid"));
		host.closed("bdtaxr_declare_remark", "{\"cellid\":\"" + ZB + "yysr\",\"remark\":\"含视同销售\"}");
		edit(host, ZB + "yysr", "500");
		host.custom("addRow", "{\"data\":\"" + DYN + "1\"}");
		// The attachment goes straight into the panel's live list, which save then reads.
		host.attachmentPanel.getAttachmentData().add(new JSONObject().fluentPut("name", "a.pdf"));
		assertEquals(BaseResult.OK, host.save().getCode());
		assertTrue(DB.query("SELECT business_data FROM declare_report WHERE id = ?", id).get(0).get("business_data").toString().contains("taxsystem"));

		// Refresh false reopens from what was saved: value, remark, attachment and both rows.
		Host reopened = open(id, false);
		assertEquals("a.pdf", reopened.attachmentPanel.getAttachmentData().get(0).get("name"));
		assertEquals("500.00", data(reopened).get(ZB + "yysr"));
		assertEquals("含视同销售", ((Map<?, ?>) reopened.page().get("remarks")).get(ZB + "yysr"));
		assertEquals(2, rows(reopened));
	}

	@Test
	public void opensTheDetailAndRiskResultForms() {
		Host host = open(1, true);
		host.custom("detail", "{\"cellKey\":\"" + ZB + "yysr\",\"formulaVo\":{}}");
		assertEquals("bdtaxr_declare_detail", lastForm(host).getFormId());
		assertEquals("1", lastForm(host).getCustomParam("sbbid"));
		host.custom("jumptotctrcrisk", "{\"data\":\"R1\"}");
		assertEquals("R1", lastForm(host).getCustomParam("id"));
		// An empty risk id opens nothing, so only the detail and risk forms were shown.
		host.custom("jumptotctrcrisk", "{\"data\":\"\"}");
		assertEquals(2, host.view.shownForms.size());
	}

	@Test
	public void selectingASheetTellsTheParent() {
		Host host = open(1, true);
		host.custom("selectSheet", "{\"data\":\"tccit_qysds_ext\"}");
		assertTrue(host.parentView.clientCallBacks.contains("tccit_qysds_ext"));
	}

	@Test
	public void pickingAnItemForAFilledRowAsksFirstThenSetsItAndAddsARow() {
		Host host = open(1, true);
		// Row 1 already has an item, so orgModifyConform is asked before any list opens.
		host.custom("showBaseData", ROW1);
		assertEquals("orgModifyConform", host.view.confirmCallBackIds.get(0));
		assertTrue(host.view.shownForms.isEmpty());
		host.confirm("orgModifyConform", MessageBoxResult.Yes);
		ListShowParameter list = (ListShowParameter) lastForm(host);
		assertEquals("bdtaxr_preferential_item", list.getBillFormId());
		assertEquals("1315279067611882501", list.getSelectedRows()[0].toString());
		// The new item clears itemamount, so jmse drops to 0 and sjynse rises to the full 100000;
		// row 1 was the last row, so an empty row follows.
		pick(host, 1315279067611882502L);
		assertEquals("小型微利企业减免所得税", data(host).get(DYN + "1#item_text"));
		assertEquals("", data(host).get(DYN + "1#itemamount"));
		assertEquals("100000.00", data(host).get(ZB + "sjynse"));
		assertEquals(2, rows(host));
	}

	@Test
	public void refusesTooManyRowsAndTheSameOrAConflictingItem() {
		Host host = open(1, true);
		// The pick is delivered without answering the confirm.
		host.custom("showBaseData", ROW1);
		pick(host, 1315279067611882497L);
		host.custom("showBaseData", ROW1.replace("1#item", "2#item"));
		Object[] many = new Object[101];
		for (int i = 0; i < many.length; i++) {
			many[i] = 1000L + i;
		}
		// 101 ids is one over the limit of 100, so the whole pick is refused.
		pick(host, many);
		assertEquals("多选基础资料最大选择行数100行。", lastError(host));
		pick(host, 1315279067611882497L);
		assertEquals("已存在相同优惠项目，请重新选择", lastError(host));
		pick(host, 1315279067611882498L);
		assertEquals("已存在加计扣除优惠项目，请重新选择", lastError(host));

		// On a new report the same picks end in a successful save, and the row-2 item cell is
		// stored with edited FALSE.
		Host fresh = open(null, true);
		fresh.custom("showBaseData", ROW1);
		pick(fresh, 1315279067611882497L);
		fresh.custom("showBaseData", ROW1.replace("1#item", "2#item"));
		pick(fresh, 1315279067611882497L);
		assertEquals(BaseResult.OK, fresh.save().getCode());
		assertEquals(Boolean.FALSE, DB.query("SELECT edited FROM declare_cell WHERE report_id = ? AND cell_key = ?",
				fresh.page().get("id"), DYN + "2#item").get(0).get("edited"));
	}

	@Test
	public void hyperlinkCallsThePluginItsCellNames() {
		Host host = open(1, true);
		// The fifth cell of the first sheet carries link data naming the plug-in class to call.
		String href = JSON.parseObject((String) host.page().get("template")).getJSONArray("sheets").getJSONObject(0)
				.getJSONArray("cells").getJSONObject(4).getString("hrefData");
		host.custom("datahref", new JSONObject().fluentPut("hrefData", href).fluentPut("cellKey", ZB + "jmse").fluentPut("locked", "false").toJSONString());
		assertEquals("tccit_preferential_detail", lastForm(host).getFormId());
		assertEquals("100000.00", lastForm(host).getCustomParam("ynse"));
		// UnlinkedPlugin has the right method but no template cell links to it, so the plug-in
		// throws KDBizException before any call.
		String other = href.replace("kd.taxc.tccit.formplugin.declare.PreferentialDetailPlugin", UnlinkedPlugin.class.getName());
		assertThrows(KDBizException.class, () -> host.custom("datahref",
				new JSONObject().fluentPut("hrefData", other).fluentPut("cellKey", ZB + "jmse").fluentPut("locked", "false").toJSONString()));
		assertEquals(0, UnlinkedPlugin.calls);
	}

	/** Has a link method's form, but no cell of the template links to it. */
	public static class UnlinkedPlugin {
		/**
		 * Static, so it counts across all instances.
		 */
		static int calls;

		public void hyperLinkClick(String cellId, JSONObject param, IFormView view, IFormPlugin plugin) {
			calls++;
		}
	}

	@Test
	public void rowsAddedAndDeletedAreNumberedOnAndSummed() {
		Host host = open(1, true);
		host.custom("addRow", "{\"data\":\"" + DYN + "1\"}");
		// 20000 + 5000 makes jmse 25000, so sjynse is 100000 − 25000 = 75000.
		edit(host, DYN + "2#itemamount", "5000");
		assertEquals("75000.00", data(host).get(ZB + "sjynse"));
		// Each cell of row 1 is sent; row 2 then moves up, so its 5000 becomes row 1's and the DYN
		// + "2" keys are gone.
		host.custom("delRow", "{\"data\":[{\"cellKey\":\"" + DYN + "1#item\",\"dynRowNo\":\"" + DYN + "1\",\"dynRowCell\":true},"
				+ "{\"cellKey\":\"" + DYN + "1#itemamount\",\"dynRowNo\":\"" + DYN + "1\",\"dynRowCell\":true}]}");
		assertEquals(1, rows(host));
		assertEquals("5000.00", data(host).get(DYN + "1#itemamount"));
		assertFalse(data(host).containsKey(DYN + "2#itemamount"));
		assertEquals("5000.00", data(host).get(ZB + "jmse"));
	}

	@Test
	public void buttonRecalculatesItsCellsAndAsksFirstWhenOneWasEdited() {
		Host host = open(1, true);
		host.custom("dynButtonClick", "{\"cells\":[\"" + ZB + "yysr\"]}");
		assertEquals("所选单元格均无计算公式，无法重算。", lastError(host));
		// Hand-editing a formula cell: sjynse follows it, 1 − 20000 = −19999.
		edit(host, ZB + "ynse", "1");
		assertEquals("-19999.00", data(host).get(ZB + "sjynse"));
		// ynse was edited, so the button asks before overwriting; Yes restores 100000 and 80000.
		host.custom("dynButtonClick", "{\"cells\":[\"" + ZB + "ynse\"]}");
		assertEquals("buttonCalculateCheck", host.view.confirmCallBackIds.get(0));
		host.confirm("buttonCalculateCheck", MessageBoxResult.Yes);
		assertEquals("100000.00", data(host).get(ZB + "ynse"));
		assertEquals("80000.00", data(host).get(ZB + "sjynse"));
	}

	@Test
	public void adjustmentPopupSetsTheCellAndRecalculates() {
		Host host = open(1, true);
		// The cell takes adjustsumamout and dependants recalculate: lrze ends 1000000 above the
		// sample's 400000.
		host.closed("cell_click_popup", "{\"cellid\":\"" + ZB + "yysr\",\"adjustsumamout\":\"2000000\"}");
		assertEquals("1400000.00", data(host).get(ZB + "lrze"));
	}

	@Test
	public void saveIsRefusedByABlockingCheckOrAFailingStoreButNotByAWarning() {
		Host host = open(null, true);
		edit(host, ZB + "yycb", "100");
		// yycb 100 against an empty yysr makes sjynse negative, a blocking check, so save returns
		// its message.
		assertEquals("实际应纳所得税额不能小于0", host.save().getMessage());
		edit(host, ZB + "yycb", "0");
		edit(host, ZB + "yysr", "1000");
		edit(host, DYN + "1#itemamount", "200");
		// zb_jmse only warns: a 200 deduction on yysr 1000 fails it, yet save returns OK.
		assertEquals("zb_jmse", ((List<Map<String, String>>) host.page().get("checkResult")).get(0).get("formulaKey"));
		assertEquals(BaseResult.OK, host.save().getCode());
		// With declare_cell renamed the save's write fails; the result carries code 500 and H2's
		// upper-case table name.
		DB.execute("ALTER TABLE declare_cell RENAME TO declare_cell_off");
		try {
			BaseResult result = host.save();
			assertEquals(Integer.valueOf(500), result.getCode());
			assertTrue(result.getMessage().contains("DECLARE_CELL"));
		} finally {
			DB.execute("ALTER TABLE declare_cell_off RENAME TO declare_cell");
		}
	}

	@Test
	public void readingAReportShowsItReadOnlyAndKeepsItsFailedChecks() {
		Host host = open(null, true);
		edit(host, ZB + "yysr", "1000");
		edit(host, DYN + "1#itemamount", "200");
		assertEquals(BaseResult.OK, host.save().getCode());
		Object id = host.page().get("id");
		// operation read with the saved id opens the report read-only.
		Host read = new Host(request(id, false).fluentPut("operation", "read").toJSONString());
		assertEquals(Boolean.TRUE, read.page().get("readOnly"));
		assertEquals("减免所得税额超过应纳所得税额的一半，请核实",
				DB.query("SELECT message FROM declare_risk_item WHERE report_id = ?", id).get(0).get("message"));
	}

	@Test
	public void riskResultsStayEmptyWithoutTheLicence() {
		open(1, true);
		DB.execute("MERGE INTO tctrc_result KEY (id) VALUES ('R9', 100001, 'qysds', '2026-01-01', '2026-12-31', 'high', 'x')");
		// The row carries the request's org, type and period, yet the reopened page's risk list
		// stays empty.
		assertTrue(((List<?>) open(1, true).page().get("risk")).isEmpty());
	}
}
