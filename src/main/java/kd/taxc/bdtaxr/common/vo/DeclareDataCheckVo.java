/*
 * Immutable bundle handed to a pre-save check: the values, the request, the dynamic areas, the
 * cell types and an optional list of check formulas. Every field is set once in the constructor,
 * and the maps and lists are the caller's own objects, not copies.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/** The values checked before a save; the check formulas, or null for the template's own. */
public class DeclareDataCheckVo {
	/**
	 * Cell values keyed by cell key, as in the other value maps.
	 */
	private final Map<String, String> data;
	private final DeclareRequestModel requestModel;
	private final List<DynamicRowModel> dynRowList;
	/**
	 * Keyed by cell key, giving each cell's EntityField for type-dependent checks.
	 */
	private final Map<String, EntityField> typeMap;
	private final List<FormulaVo> checkFormulas;

	public DeclareDataCheckVo(Map<String, String> data, DeclareRequestModel requestModel, List<DynamicRowModel> dynRowList,
			Map<String, EntityField> typeMap, List<FormulaVo> checkFormulas) {
		this.data = data;
		this.requestModel = requestModel;
		this.dynRowList = dynRowList;
		this.typeMap = typeMap;
		this.checkFormulas = checkFormulas;
	}

	public Map<String, String> getData() { return data; }
	public DeclareRequestModel getRequestModel() { return requestModel; }
	public List<DynamicRowModel> getDynRowList() { return dynRowList; }
	public Map<String, EntityField> getTypeMap() { return typeMap; }
	public List<FormulaVo> getCheckFormulas() { return checkFormulas; }
}
