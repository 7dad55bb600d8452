/*
 * Reads and writes a report's stored state through DeclareDb: cell values and remarks as
 * key-to-text maps, and the rows of each dynamic area. getDeclareData assembles a response from
 * the cells and the rows. saveDeclareData replaces one report's cells and rows, merges its remarks
 * and turns any runtime failure into a failed BaseResult. The dynamic rows to save are derived
 * from the type map's cell keys, matched against the area names of all templates.
 */
package kd.taxc.bdtaxr.common.declare.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;

/** A report's saved values, rows and remarks. */
public class DeclareDataService {
	public static Map<String, String> getCells(Long reportId) {
		return DeclareDb.queryMap("SELECT cell_key, cell_value FROM declare_cell WHERE report_id = ?", reportId);
	}

	public static Map<String, String> getRemarks(Long reportId) {
		return DeclareDb.queryMap("SELECT cell_key, remark FROM declare_remark WHERE report_id = ?", reportId);
	}

	/** Each dynamic area of the template with its saved rows, else its start row. */
	public static List<DynamicRowModel> getDynRowList(DeclareRequestModel request) {
		List<DynamicRowModel> list = new ArrayList<>();
		for (JSONObject area : DeclareTemplateService.areas(DeclareTemplateService.getTemplate(request.getTemplateId()))) {
			List<Integer> rows = new ArrayList<>();
			// The rows come back ascending by row_no.
			for (Map<String, Object> row : DeclareDb.query("SELECT row_no FROM declare_dynrow WHERE report_id = ? AND area = ? ORDER BY row_no",
					request.getId(), area.getString("area"))) {
				rows.add((Integer) row.get("row_no"));
			}
			// An area with no stored rows still yields its start row, so every area has at least
			// one row.
			if (rows.isEmpty()) {
				rows.add(area.getInteger("startRow"));
			}
			list.add(new DynamicRowModel(DeclareTemplateService.dynRowNo(area), rows));
		}
		return list;
	}

	public static DeclareResponseModel getDeclareData(DeclareRequestModel request) {
		DeclareResponseModel response = new DeclareResponseModel();
		// Only id, data and dynRowList are filled here; the formula fields stay null.
		response.setId(request.getId());
		response.setData(getCells(request.getId()));
		response.setDynRowList(getDynRowList(request));
		return response;
	}

	/** Writes the report, its values (those edited by hand marked), its dynamic rows and its remarks. */
	public static BaseResult saveDeclareData(TaxDeclareSaveDataDto dto) {
		try {
			Long id = dto.getSbbId();
			// newMaps, when given, is stored as it is; otherwise currMap is first converted cell
			// by cell per the type map.
			Map<String, String> values = dto.getNewMaps() != null ? dto.getNewMaps()
					: DataFormatUtils.batchDataToDbTypeFormat(dto.getCurrMap(), dto.getTypeMap());
			DeclareDb.execute("MERGE INTO declare_report (id, model_id, template_type, org_id, skssqq, skssqz) KEY (id) VALUES (?, ?, ?, ?, ?, ?)",
					id, dto.getModelId(), dto.getTemplateType(), dto.getOrgId(), dto.getSkssqq(), dto.getSkssqz());
			// Cells are replaced wholesale: every old cell of the report is deleted, then each
			// value is inserted, so a cell missing from values is no longer stored.
			DeclareDb.execute("DELETE FROM declare_cell WHERE report_id = ?", id);
			for (Map.Entry<String, String> value : values.entrySet()) {
				// A cell counts as edited when its key is in updateMap, whatever value updateMap
				// holds for it.
				boolean edited = dto.getUpdateMap() != null && dto.getUpdateMap().containsKey(value.getKey());
				DeclareDb.execute("INSERT INTO declare_cell (report_id, cell_key, cell_value, edited) VALUES (?, ?, ?, ?)",
						id, value.getKey(), value.getValue(), edited);
			}
			DeclareDb.execute("DELETE FROM declare_dynrow WHERE report_id = ?", id);
			// Rows are taken from the type map's keys. The TreeSet drops the duplicates that arise
			// from several fields on one row and orders the rows as text, so 't#10' comes before
			// 't#2'.
			for (String areaRow : new TreeSet<>(dynamicRows(dto.getTypeMap().keySet()))) {
				String[] parts = areaRow.split("#");
				DeclareDb.execute("INSERT INTO declare_dynrow (report_id, area, row_no) VALUES (?, ?, ?)", id, parts[0], Integer.valueOf(parts[1]));
			}
			// Remarks are merged by report and cell key and never deleted, so stored remarks that
			// are absent from the map stay.
			if (dto.getRemarkMap() != null) {
				for (Map.Entry<String, String> remark : dto.getRemarkMap().entrySet()) {
					DeclareDb.execute("MERGE INTO declare_remark (report_id, cell_key, remark) KEY (report_id, cell_key) VALUES (?, ?, ?)",
							id, remark.getKey(), remark.getValue());
				}
			}
			return BaseResult.ok(values);
		} catch (RuntimeException e) {
			// Any runtime failure, such as a database error, comes back as a failed result
			// carrying its message instead of being thrown.
			return BaseResult.fail(e.getMessage());
		}
	}

	/** The rows ({@code area#row}) of dynamic areas among the cells. */
	private static List<String> dynamicRows(Iterable<String> cellKeys) {
		List<String> areas = new ArrayList<>();
		// Area names are gathered from all templates, not only from the report's own template.
		for (JSONObject template : DeclareTemplateService.templates()) {
			DeclareTemplateService.areas(template).forEach(area -> areas.add(area.getString("area")));
		}
		List<String> rows = new ArrayList<>();
		for (String key : cellKeys) {
			String[] parts = key.split("#");
			// Only three-part keys whose first part is a known area and whose middle part is all
			// digits count. E.g. 't2#7#amt' gives 't2#7', while 't2#x#amt' and 't2#7' give
			// nothing.
			if (parts.length == 3 && areas.contains(parts[0]) && parts[1].matches("\\d+")) {
				rows.add(parts[0] + "#" + parts[1]);
			}
		}
		return rows;
	}
}
