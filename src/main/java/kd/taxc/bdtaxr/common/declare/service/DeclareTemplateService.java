/*
 * Serves the report templates parsed once from declare_templates.json. It finds a template by id
 * or by model, type and period, walks its sheets, static cells and dynamic areas, and builds its
 * formulas, checks and shown form. A dynamic area's rows come from the response's DynamicRowModel
 * list when it has them, else from the area's startRow. Every cell walk, SUM expansion and formula
 * index is built over those rows. The formulas and checks from getCalFormulas and getCheckFormulas
 * therefore hold refs for the rows at the time of the call and must be rebuilt when rows are added
 * or removed.
 */
package kd.taxc.bdtaxr.common.declare.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/**
 * The report templates of the data file {@code declare_templates.json}: their sheets, cells (keys
 * {@code table#row#field}), dynamic areas (rows {@code area#row#field}), formulas and checks.
 */
public class DeclareTemplateService {
	/**
	 * Parsed when the class loads, so a missing or unparsable data file fails the class's
	 * initialisation.
	 */
	private static final JSONObject DATA = JSON.parseObject(DeclareDb.readResource("/declare_templates.json"));
	/**
	 * Matches a [..] ref with no ']' inside and captures its key.
	 */
	private static final Pattern CELL_REF = Pattern.compile("\\[([^\\]]+)\\]");
	/**
	 * Matches SUM(area#field), where the area holds no '#' or ')' and the field holds no ')'.
	 */
	private static final Pattern SUM = Pattern.compile("SUM\\(([^#)]+)#([^)]+)\\)");

	public static Map<String, String> getInitParams(String templateType) {
		JSONObject params = DATA.getJSONObject("initParams").getJSONObject(templateType);
		Map<String, String> copy = new HashMap<>();
		// Values are turned into text; a type with no params gives an empty map, which callers may
		// add to.
		if (params != null) {
			params.forEach((key, value) -> copy.put(key, String.valueOf(value)));
		}
		return copy;
	}

	public static List<JSONObject> templates() {
		return DATA.getJSONArray("templates").toJavaList(JSONObject.class);
	}

	public static JSONObject getTemplate(Long templateId) {
		for (JSONObject template : templates()) {
			// A null id matches no template, so it also ends in the exception below.
			if (template.getLong("templateId").equals(templateId)) {
				return template;
			}
		}
		throw new IllegalArgumentException("No template " + templateId);
	}

	/** The template of a model and type whose valid period holds the whole period asked, else null. */
	public static TemplateVo getBaseTemplate(Long modelId, String templateType, Date from, Date to) {
		for (JSONObject template : templates()) {
			// from must not be before validFrom and to must not be after validTo, so the whole
			// period must lie inside; a null bound matches nothing. The first match in file order
			// wins.
			if (template.getLong("modelId").equals(modelId) && template.getString("templateType").equals(templateType)
					&& from != null && to != null
					&& !from.before(DateUtils.stringToDate(template.getString("validFrom"), "yyyy-MM-dd"))
					&& !to.after(DateUtils.stringToDate(template.getString("validTo"), "yyyy-MM-dd"))) {
				TemplateVo vo = new TemplateVo();
				vo.setTemplateId(template.getLong("templateId"));
				vo.setTemplateNumber(template.getString("templateNumber"));
				vo.setTemplate(template.toJSONString());
				return vo;
			}
		}
		return null;
	}

	public static List<JSONObject> sheets(JSONObject template) {
		return template.getJSONArray("sheets").toJavaList(JSONObject.class);
	}

	public static List<JSONObject> list(JSONObject owner, String key) {
		JSONArray array = owner.getJSONArray(key);
		// A missing key gives an empty list, so sheets without cells or areas need no special
		// case.
		return array == null ? Collections.emptyList() : array.toJavaList(JSONObject.class);
	}

	/** The dynamic areas of all the template's sheets. */
	public static List<JSONObject> areas(JSONObject template) {
		List<JSONObject> areas = new ArrayList<>();
		sheets(template).forEach(sheet -> areas.addAll(list(sheet, "dynamicAreas")));
		return areas;
	}

	/** The rows an area has now, else its start row. */
	public static List<Integer> rowsOf(JSONObject area, List<DynamicRowModel> dynRowList) {
		String dynRowNo = dynRowNo(area);
		if (dynRowList != null) {
			for (DynamicRowModel model : dynRowList) {
				// The first model with this dynRowNo and a row list wins; a model whose list is
				// null is passed over.
				if (dynRowNo.equals(model.getDynRowNo()) && model.getRowList() != null) {
					return model.getRowList();
				}
			}
		}
		return Collections.singletonList(area.getInteger("startRow"));
	}

	public static String dynRowNo(JSONObject area) {
		// E.g. area 't2' starting at row 5 has the id 't2#5'; the start row stays in the id
		// however the rows change later.
		return area.getString("area") + "#" + area.getInteger("startRow");
	}

	/** Each cell of a sheet with its definition, the rows of its dynamic areas included. */
	public static void forEachCell(JSONObject sheet, List<DynamicRowModel> dynRowList, BiConsumer<String, JSONObject> action) {
		// Static cells come first, under their own keys, then each area row with each field, and a
		// field's definition is shared by all rows of the area. E.g. rows [5, 6] and fields a, b
		// give t2#5#a, t2#5#b, t2#6#a, t2#6#b.
		for (JSONObject cell : list(sheet, "cells")) {
			action.accept(cell.getString("key"), cell);
		}
		for (JSONObject area : list(sheet, "dynamicAreas")) {
			for (Integer row : rowsOf(area, dynRowList)) {
				for (JSONObject field : list(area, "cells")) {
					action.accept(area.getString("area") + "#" + row + "#" + field.getString("field"), field);
				}
			}
		}
	}

	public static Map<String, EntityField> getEntityFields(Long templateId, List<DynamicRowModel> dynRowList) {
		Map<String, EntityField> fields = new HashMap<>();
		for (JSONObject sheet : sheets(getTemplate(templateId))) {
			// Each cell definition is bound to an EntityField; a key met twice keeps the later
			// definition.
			forEachCell(sheet, dynRowList, (key, def) -> fields.put(key, def.toJavaObject(EntityField.class)));
		}
		return fields;
	}

	/** The cell refs of an expression, with each {@code SUM(area#field)} over the area's rows now. */
	public static String expand(JSONObject template, String expression, List<DynamicRowModel> dynRowList) {
		Matcher m = SUM.matcher(expression);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			List<String> refs = new ArrayList<>();
			for (JSONObject area : areas(template)) {
				if (area.getString("area").equals(m.group(1))) {
					// Every area of every sheet with the matched name contributes its rows.
					rowsOf(area, dynRowList).forEach(row -> refs.add("[" + m.group(1) + "#" + row + "#" + m.group(2) + "]"));
				}
			}
			// E.g. SUM(t2#amt) over rows [5, 6] becomes ([t2#5#amt]+[t2#6#amt]), and the
			// parentheses keep the sum whole in 'SUM(t2#amt)*2'. An unknown area gives 0.
			// quoteReplacement keeps any '$' or '\' in the refs literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(refs.isEmpty() ? "0" : "(" + String.join("+", refs) + ")"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static List<String> refs(String expression) {
		List<String> refs = new ArrayList<>();
		// A null expression gives no refs; duplicates are kept in order, as evaluate needs.
		Matcher m = CELL_REF.matcher(expression == null ? "" : expression);
		while (m.find()) {
			refs.add(m.group(1));
		}
		return refs;
	}

	public static FormulaCollectionVo getCalFormulas(Long templateId, List<DynamicRowModel> dynRowList) {
		JSONObject template = getTemplate(templateId);
		FormulaCollectionVo collection = new FormulaCollectionVo();
		for (Map.Entry<String, Object> entry : template.getJSONObject("formulas").entrySet()) {
			String target = entry.getKey();
			String formula = expand(template, entry.getValue().toString(), dynRowList);
			// Each stored formula is the expanded text, so its refs name concrete rows.
			collection.getFormulas().put(target, new FormulaVo(target, null, formula, false));
			// Cformulas records only the area of the first SUM in the raw formula.
			Matcher sum = SUM.matcher(entry.getValue().toString());
			if (sum.find()) {
				collection.getCformulas().put(target, sum.group(1));
			}
			for (String ref : refs(formula)) {
				// Builds the reverse index that withDependents walks: each ref maps to the targets
				// that use it, held as a map from each target to itself.
				collection.getQformulas().computeIfAbsent(ref, k -> new HashMap<>()).put(target, target);
			}
		}
		return collection;
	}

	/** The base-data cells, each with its entity as {@code [{"val":"<entity>"}]}. */
	public static Map<String, FormulaVo> getCelltypeFormulas(Long templateId, List<DynamicRowModel> dynRowList) {
		Map<String, FormulaVo> formulas = new HashMap<>();
		for (JSONObject sheet : sheets(getTemplate(templateId))) {
			forEachCell(sheet, dynRowList, (key, def) -> {
				if ("basedata".equals(def.getString("type"))) {
					// The entity name goes into the FormulaVo's name as a one-element JSON array;
					// the formula is null.
					String name = "[{\"val\":\"" + def.getString("entity") + "\"}]";
					formulas.put(key, new FormulaVo(key, name, null, false));
				}
			});
		}
		return formulas;
	}

	/** The check formulas by sheet. */
	public static Map<String, List<FormulaVo>> getCheckFormulas(Long templateId, List<DynamicRowModel> dynRowList) {
		JSONObject template = getTemplate(templateId);
		// The LinkedHashMap keeps sheets in the order in which their first check appears.
		Map<String, List<FormulaVo>> checks = new LinkedHashMap<>();
		for (JSONObject check : list(template, "checks")) {
			checks.computeIfAbsent(check.getString("sheet"), k -> new ArrayList<>()).add(new FormulaVo(check.getString("key"),
					check.getString("message"), expand(template, check.getString("formula"), dynRowList), check.getBooleanValue("forbidSave")));
		}
		return checks;
	}

	/** The cells of one row of a dynamic area. */
	public static List<Cell> rowCells(JSONObject area, int row, Collection<String> lockCellKeys) {
		List<Cell> cells = new ArrayList<>();
		for (JSONObject field : list(area, "cells")) {
			Cell cell = new Cell();
			cell.setCellKey(area.getString("area") + "#" + row + "#" + field.getString("field"));
			cell.setDynRowCell(true);
			cell.setDynRowNo(dynRowNo(area));
			cell.setType(field.getString("type"));
			// A null lock list locks nothing.
			cell.setLocked(lockCellKeys != null && lockCellKeys.contains(cell.getCellKey()));
			cells.add(cell);
		}
		return cells;
	}

	/**
	 * The template as shown: the sheets, rows ({@code table#row}, or by number per table), columns
	 * ({@code table#field}) and notes asked hidden left out, locked cells marked, each dynamic area with the rows that the response has.
	 */
	public static TemplateVo parseTemplate(GetTemplateVo vo) {
		JSONObject template = getTemplate(vo.getRequestModel().getTemplateId());
		List<String> lock = vo.getLockCellKeys() == null ? Collections.emptyList() : vo.getLockCellKeys();
		JSONArray shownSheets = new JSONArray();
		List<String> showItems = new ArrayList<>();
		Map<String, List<List<Cell>>> dynamicRow = new LinkedHashMap<>();
		for (JSONObject sheet : sheets(template)) {
			// A hidden sheet is left out whole: no cells, no dynamic rows and no entry in
			// showItems.
			if (vo.getHideSheets() != null && vo.getHideSheets().contains(sheet.getString("key"))) {
				continue;
			}
			showItems.add(sheet.getString("key"));
			// The sheet and each cell are copied through JSON, so setting 'locked' and removing
			// notes leave the parsed template data as it was.
			JSONObject shown = JSON.parseObject(sheet.toJSONString());
			JSONArray cells = new JSONArray();
			for (JSONObject cell : list(sheet, "cells")) {
				// Static keys are split as table#row#field, so the hide tests below need all three
				// parts.
				String[] key = cell.getString("key").split("#");
				List<Integer> hiddenRows = vo.getHideRowByRowNum() == null ? null : vo.getHideRowByRowNum().get(key[0]);
				// A cell is dropped if its table#row is hidden, if its row number is listed for
				// its table (numeric rows only), or if its table#field column is hidden.
				if ((vo.getHideRows() != null && vo.getHideRows().contains(key[0] + "#" + key[1]))
						|| (hiddenRows != null && key[1].matches("\\d+") && hiddenRows.contains(Integer.valueOf(key[1])))
						|| (vo.getHideCols() != null && vo.getHideCols().contains(key[0] + "#" + key[2]))) {
					continue;
				}
				JSONObject shownCell = JSON.parseObject(cell.toJSONString());
				shownCell.put("locked", lock.contains(cell.getString("key")));
				if (vo.getHideModificationNotes() != null && vo.getHideModificationNotes().contains(cell.getString("key"))) {
					shownCell.remove("note");
				}
				cells.add(shownCell);
			}
			shown.put("cells", cells);
			shownSheets.add(shown);
			// The dynamic areas of shown sheets are built with the response's rows and are not
			// filtered by the hide lists.
			for (JSONObject area : list(sheet, "dynamicAreas")) {
				List<List<Cell>> rows = new ArrayList<>();
				rowsOf(area, vo.getResponseModel().getDynRowList()).forEach(row -> rows.add(rowCells(area, row, lock)));
				dynamicRow.put(dynRowNo(area), rows);
			}
		}
		TemplateVo result = new TemplateVo();
		result.setTemplateId(template.getLong("templateId"));
		result.setTemplateNumber(template.getString("templateNumber"));
		// The shown template holds only the sheets that were kept.
		result.setTemplate(new JSONObject().fluentPut("sheets", shownSheets).toJSONString());
		result.setDynamicRow(dynamicRow);
		result.setShowItems(showItems);
		return result;
	}
}
