/*
 * Dispatches each report operation to the static template, formula or data service behind it,
 * casting each slot of a positional Object array to the type that service expects. Callers must
 * put each argument at the exact index its case reads. A wrong type fails with ClassCastException,
 * a short array with ArrayIndexOutOfBoundsException, and some cases skip a slot that must still be
 * filled so the later ones line up.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareDataService;
import kd.taxc.bdtaxr.common.declare.service.DeclareFormulaService;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;
import kd.taxc.bdtaxr.common.dto.TaxDeclareSaveDataDto;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaCollectionVo;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;
import kd.taxc.bdtaxr.formplugin.taxdeclare.vo.GetTemplateVo;

/** The report services, called by operation with their arguments in order. */
public enum DeclareServiceEnum {
	GET_BASE_TEMPLATE, GET_CAL_FORMULAS, GET_CELLTYPE_FORMULAS, GET_CHECK_FORMULAS, CAL_CHECK_FORMULAS,
	CALCULATE_DECLARE_DATA, CHANGE_DECLARE_DATA, GET_DECLARE_SHOW_DATA, CHECK_DECLARE_DATA, PARSE_TEMPLATE,
	GET_DECLARE_DATA, SAVE_DECLARE_DATA;

	/**
	 * The casts to generic List and Map types are unchecked, so a collection holding the wrong
	 * element type gets past here and fails only where its entries are read.
	 */
	@SuppressWarnings("unchecked")
	public static Object getMethod(DeclareServiceEnum operation, Object... args) {
		switch (operation) {
			case GET_BASE_TEMPLATE:
				// Slot 2 is skipped: the two Date bounds come from slots 3 and 4.
				return DeclareTemplateService.getBaseTemplate((Long) args[0], (String) args[1], (Date) args[3], (Date) args[4]);
			case GET_CAL_FORMULAS:
				// Here slot 0 is the whole request and only its template id is taken, while the
				// next two cases take a Long id directly.
				return DeclareTemplateService.getCalFormulas(((DeclareRequestModel) args[0]).getTemplateId(), (List<DynamicRowModel>) args[1]);
			case GET_CELLTYPE_FORMULAS:
				return DeclareTemplateService.getCelltypeFormulas((Long) args[0], (List<DynamicRowModel>) args[1]);
			case GET_CHECK_FORMULAS:
				return DeclareTemplateService.getCheckFormulas((Long) args[0], (List<DynamicRowModel>) args[1]);
			case CAL_CHECK_FORMULAS:
				return DeclareFormulaService.calCheckFormulas((DeclareRequestModel) args[0], (Map<String, String>) args[1],
						(Map<String, List<FormulaVo>>) args[2]);
			// Builds a fresh response for the request's id: every formula target in slot 1 is
			// calculated over the cells stored for that id, with slot 3's types, and slot 2's
			// dynamic rows pass through unchanged.
			case CALCULATE_DECLARE_DATA: {
				DeclareRequestModel request = (DeclareRequestModel) args[0];
				FormulaCollectionVo formulas = (FormulaCollectionVo) args[1];
				DeclareResponseModel response = new DeclareResponseModel();
				response.setId(request.getId());
				response.setDynRowList((List<DynamicRowModel>) args[2]);
				response.setData(DeclareFormulaService.calculate(formulas.getFormulas().keySet(), formulas.getFormulas(),
						DeclareDataService.getCells(request.getId()), (Map<String, EntityField>) args[3]));
				return response;
			}
			case CHANGE_DECLARE_DATA: {
				// Slot 1 is not read. The keys of slot 2 go through
				// DeclareFormulaService.withDependents before calculating, and values come from
				// slot 3 rather than from stored cells.
				FormulaCollectionVo formulas = ((DeclareResponseModel) args[0]).getAllFormulas();
				Map<String, String> variableKeys = (Map<String, String>) args[2];
				return DeclareFormulaService.calculate(DeclareFormulaService.withDependents(variableKeys.keySet(), formulas),
						formulas.getFormulas(), (Map<String, String>) args[3], (Map<String, EntityField>) args[4]);
			}
			case GET_DECLARE_SHOW_DATA: {
				Map<String, String> data = (Map<String, String>) args[0];
				Map<String, EntityField> typeMap = (Map<String, EntityField>) args[2];
				// Formats each value by its own cell's type: no type, or a type other than amount,
				// keeps the text, and an amount is rounded half-up to its scale, 2 when unset, so
				// "1,234.5" becomes "1234.50". Slot 1 is not read.
				Map<String, String> show = new HashMap<>(data.size());
				data.forEach((key, value) -> show.put(key, DataFormatUtils.dataFormatByFieldType(value, typeMap.get(key))));
				return show;
			}
			case CHECK_DECLARE_DATA: {
				// Slot 0 is one cell as a map with cellKey and value entries; slot 1 is not read.
				Map<String, Object> cell = (Map<String, Object>) args[0];
				return DeclareFormulaService.checkType((String) cell.get("cellKey"), cell.get("value"), (Map<String, EntityField>) args[2]);
			}
			case PARSE_TEMPLATE:
				return DeclareTemplateService.parseTemplate((GetTemplateVo) args[0]);
			case GET_DECLARE_DATA:
				return DeclareDataService.getDeclareData((DeclareRequestModel) args[0]);
			case SAVE_DECLARE_DATA:
				return DeclareDataService.saveDeclareData((TaxDeclareSaveDataDto) args[0]);
			// Every constant has its own case, so this throws only for a constant added without
			// one; a null operation throws NullPointerException at the switch instead.
			default:
				throw new IllegalArgumentException(operation.name());
		}
	}
}
