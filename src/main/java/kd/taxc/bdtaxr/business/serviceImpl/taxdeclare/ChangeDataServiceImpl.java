/*
 * Adds and deletes rows of dynamic areas, working on cell keys of the form area#row#field. The
 * template side copies or drops lists of Cell and rewrites their keys. The data side updates the
 * response's row lists and moves values between keys. As a result, deleting a middle row moves
 * each later row one number lower and leaves the row list one entry shorter.
 */
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.taxc.bdtaxr.business.service.taxdeclare.ChangeDataService;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

public class ChangeDataServiceImpl implements ChangeDataService {
	/**
	 * The row number is the second #-separated part; a non-numeric part throws
	 * NumberFormatException.
	 */
	private static int rowOf(String cellKey) {
		return Integer.parseInt(cellKey.split("#")[1]);
	}

	/**
	 * Splitting into at most three parts keeps any # inside the field part, so only the row
	 * changes: withRow("A#7#item", 8) gives "A#8#item".
	 */
	private static String withRow(String cellKey, int row) {
		String[] parts = cellKey.split("#", 3);
		return parts[0] + "#" + row + "#" + parts[2];
	}

	/**
	 * Matches on the area part alone, against the part of each dynRowNo before its first #; the
	 * first match wins, and null means no area matches.
	 */
	private static DynamicRowModel areaOf(DeclareResponseModel responseModel, String cellKey) {
		String area = cellKey.split("#")[0];
		for (DynamicRowModel model : responseModel.getDynRowList()) {
			if (model.getDynRowNo().split("#")[0].equals(area)) {
				return model;
			}
		}
		return null;
	}

	/** Adds a row after the area's last one in the template, its cells numbered with the next row number. */
	@Override
	public TemplateVo addTemplateRow(TemplateVo template, DynamicRowModel dynamicRow) {
		List<List<Cell>> rows = template.getDynamicRow().get(dynamicRow.getDynRowNo());
		List<Cell> last = rows.get(rows.size() - 1);
		List<Cell> row = new ArrayList<>(last.size());
		for (Cell cell : last) {
			// The JSON round trip gives a separate copy, so rewriting its key leaves the last row
			// untouched; a row of A#7#... cells yields A#8#... cells.
			Cell copy = JSON.parseObject(JSON.toJSONString(cell), Cell.class);
			copy.setCellKey(withRow(cell.getCellKey(), rowOf(cell.getCellKey()) + 1));
			row.add(copy);
		}
		rows.add(row);
		return template;
	}

	@Override
	public void addDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, List<Map<String, Object>> listKeyValue, String matchKey) {
		// The row number of matchKey is recorded once, even when the same key comes again.
		DynamicRowModel model = areaOf(responseModel, matchKey);
		if (model != null && !model.getRowList().contains(rowOf(matchKey))) {
			model.getRowList().add(rowOf(matchKey));
		}
		for (Map<String, Object> keyValue : listKeyValue) {
			// String.valueOf stores a null value as the text null.
			currentMap.put(keyValue.get("cellKey").toString(), String.valueOf(keyValue.get("value")));
		}
	}

	@Override
	public Map<String, List<List<Cell>>> deleteTemplateRow(Map<String, List<List<Cell>>> dynamicRowMap, String dynamicRowNo, String cellKey) {
		int deleted = rowOf(cellKey);
		List<List<Cell>> rows = dynamicRowMap.get(dynamicRowNo);
		// A row is identified by its first cell's row number: deleting row 6 from rows 5, 6 and 7
		// leaves row 5 and the old row 7 renumbered as 6.
		rows.removeIf(row -> rowOf(row.get(0).getCellKey()) == deleted);
		for (List<Cell> row : rows) {
			for (Cell cell : row) {
				int number = rowOf(cell.getCellKey());
				if (number > deleted) {
					cell.setCellKey(withRow(cell.getCellKey(), number - 1));
				}
			}
		}
		return dynamicRowMap;
	}

	@Override
	public void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String, String>> cells) {
		deleteRow(responseModel, currentMap, cellKey);
	}

	@Override
	public void deleteDataRowWithCells(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Cell> cells) {
		deleteRow(responseModel, currentMap, cellKey);
	}

	/** Drops the row of the cell and numbers the rows after it one less; an area's last row stays. */
	private void deleteRow(DeclareResponseModel responseModel, Map<String, String> currentMap, String cellKey) {
		DynamicRowModel model = areaOf(responseModel, cellKey);
		// An area the response lacks, or one with a single row left, stays as it is, so each area
		// keeps at least one row.
		if (model == null || model.getRowList().size() <= 1) {
			return;
		}
		String area = cellKey.split("#")[0];
		shift(currentMap, area, rowOf(cellKey));
		if (responseModel.getData() != null) {
			shift(responseModel.getData(), area, rowOf(cellKey));
		}
		// After the shift the highest row number no longer exists, so the last entry is dropped
		// whichever row was deleted.
		model.getRowList().remove(model.getRowList().size() - 1);
	}

	private static void shift(Map<String, String> values, String area, int deleted) {
		// A new map is filled first so that a moved key cannot overwrite one not yet read; clear
		// and putAll then keep the caller's map object. With row 6 of A deleted, A#6#x goes, A#7#x
		// becomes A#6#x, and keys of other areas stay.
		Map<String, String> shifted = new HashMap<>(values.size());
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String[] parts = entry.getKey().split("#", 3);
			if (parts.length == 3 && parts[0].equals(area) && parts[1].matches("\\d+")) {
				int row = Integer.parseInt(parts[1]);
				if (row == deleted) {
					continue;
				}
				if (row > deleted) {
					shifted.put(withRow(entry.getKey(), row - 1), entry.getValue());
					continue;
				}
			}
			shifted.put(entry.getKey(), entry.getValue());
		}
		values.clear();
		values.putAll(shifted);
	}
}
