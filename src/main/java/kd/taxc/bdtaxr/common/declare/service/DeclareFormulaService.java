/*
 * Evaluates report formulas with Apache Commons JEXL. evaluate rewrites each [cell] ref into a
 * JEXL variable bound to that cell's value. withDependents walks the reverse index of a
 * FormulaCollectionVo to find which formula cells a change touches, and calculate recomputes those
 * cells in dependency order into the values map. Check formulas pass only when they evaluate to
 * true, and checkType tests a value against its cell's type.
 */
package kd.taxc.bdtaxr.common.declare.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;

/** Evaluates the template's formulas over a report's values; cell refs are {@code [table#row#field]}. */
public class DeclareFormulaService {
	private static final Log LOGGER = LogFactory.getLog(DeclareFormulaService.class);
	/**
	 * Strict and not silent: an undefined variable or an evaluation error throws instead of giving
	 * null, and calculate and passes catch it.
	 */
	private static final JexlEngine JEXL = new JexlBuilder().strict(true).silent(false).create();

	/** The value of an expression: blank cells count as 0, numbers as decimals, other values as text. */
	public static Object evaluate(String expression, Map<String, String> values) {
		MapContext context = new MapContext();
		StringBuilder script = new StringBuilder();
		int from = 0;
		int i = 0;
		// refs lists every occurrence in order, duplicates included, so each indexOf from the
		// previous end finds that very occurrence and gives it its own variable. Cell keys hold
		// '#', which JEXL names cannot, hence the names v0, v1 and so on. E.g. '[t#1#a]+[t#1#a]*2'
		// becomes 'v0+v1*2'.
		for (String ref : DeclareTemplateService.refs(expression)) {
			int at = expression.indexOf("[" + ref + "]", from);
			String name = "v" + i++;
			script.append(expression, from, at).append(name);
			// Moves past the ref and its two brackets.
			from = at + ref.length() + 2;
			String value = values.get(ref);
			BigDecimal number = DataFormatUtils.toNumber(value);
			// A parsable number binds as a BigDecimal, null or blank text binds as 0, and any
			// other text, e.g. 'abc', binds as the string itself.
			context.set(name, number != null ? number : value == null || value.trim().isEmpty() ? BigDecimal.ZERO : value);
		}
		script.append(expression.substring(from));
		return JEXL.createExpression(script.toString()).evaluate(context);
	}

	/** The formula cells among the cells given, and every formula cell that depends on them. */
	public static Set<String> withDependents(Collection<String> cells, FormulaCollectionVo formulas) {
		Set<String> result = new LinkedHashSet<>();
		// seen starts with the given cells, so each cell is queued at most once and a cycle in the
		// formulas still ends the walk.
		Set<String> seen = new HashSet<>(cells);
		Deque<String> todo = new ArrayDeque<>(cells);
		while (!todo.isEmpty()) {
			String cell = todo.pop();
			// A given cell is in the result only if it has a formula itself; a plain input cell
			// only leads to its dependents.
			if (formulas.getFormulas().containsKey(cell)) {
				result.add(cell);
			}
			// Qformulas maps a referenced cell to the formula cells that use it; e.g. A->{B} and
			// B->{C}, starting from cells [A], give B and C.
			for (String dependent : formulas.getQformulas().getOrDefault(cell, new HashMap<>()).keySet()) {
				if (seen.add(dependent)) {
					todo.push(dependent);
				}
			}
		}
		return result;
	}

	/** Recomputes the formula cells given into the values, each after the cells of the set that it uses. */
	public static Map<String, String> calculate(Collection<String> targets, Map<String, FormulaVo> formulas,
			Map<String, String> values, Map<String, EntityField> typeMap) {
		Set<String> done = new HashSet<>();
		Set<String> targetSet = new HashSet<>(targets);
		// Every target needs an entry in formulas. values is changed in place and returned.
		for (String target : targets) {
			calculate(target, targetSet, formulas, values, typeMap, done);
		}
		return values;
	}

	private static void calculate(String target, Set<String> targets, Map<String, FormulaVo> formulas,
			Map<String, String> values, Map<String, EntityField> typeMap, Set<String> done) {
		// done stops repeats and cycles: a cell reached again inside a cycle is skipped, and its
		// current value is used.
		if (!done.add(target)) {
			return;
		}
		String formula = formulas.get(target).getFormula();
		for (String ref : DeclareTemplateService.refs(formula)) {
			// Only refs that are themselves targets are computed first; all other refs are read
			// from values as they stand.
			if (targets.contains(ref)) {
				calculate(ref, targets, formulas, values, typeMap, done);
			}
		}
		try {
			values.put(target, DataFormatUtils.dataFormatByFieldType(evaluate(formula, values), typeMap.get(target)));
		} catch (RuntimeException e) {
			LOGGER.error("formula of {} failed: {}", target, e.getMessage());
			values.put(target, "");
		}
	}

	/** The failed checks: sheet, key, message and whether the check blocks saving. */
	public static List<Map<String, String>> calCheckFormulas(DeclareRequestModel requestModel, Map<String, String> values,
			Map<String, List<FormulaVo>> checkFormulas) {
		List<Map<String, String>> failed = new ArrayList<>();
		for (Map.Entry<String, List<FormulaVo>> sheet : checkFormulas.entrySet()) {
			for (FormulaVo check : sheet.getValue()) {
				if (!passes(check, values)) {
					Map<String, String> item = new HashMap<>();
					item.put("sheet", sheet.getKey());
					item.put("formulaKey", check.getFormulaKey());
					item.put("message", check.getFormulaName());
					item.put("forbidSave", String.valueOf(check.isForbidSave()));
					failed.add(item);
				}
			}
		}
		return failed;
	}

	public static boolean passes(FormulaVo check, Map<String, String> values) {
		try {
			// Only Boolean true passes; false, a non-boolean result or any evaluation error fails
			// the check.
			return Boolean.TRUE.equals(evaluate(check.getFormula(), values));
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The message when a value does not fit its cell's type, else an empty text. */
	public static String checkType(String cellKey, Object value, Map<String, EntityField> typeMap) {
		EntityField field = typeMap.get(cellKey);
		String text = value == null ? "" : value.toString().trim();
		// Only amount cells are checked; an empty value, or a cell with no entry in the type map,
		// always passes.
		if (field != null && "amount".equals(field.getType()) && !text.isEmpty() && DataFormatUtils.toNumber(text) == null) {
			return String.format(ResManager.loadKDString("%s只能填写数字", "DeclareFormulaService_0", "taxc-bdtaxr", new Object[0]), field.getName());
		}
		return "";
	}
}
