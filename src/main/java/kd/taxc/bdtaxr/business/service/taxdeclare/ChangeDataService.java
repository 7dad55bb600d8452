/*
 * Template rows and value rows are changed by separate methods. The template methods change
 * TemplateVo cell rows and renumber their keys, and the data methods shift the values map and the
 * response's row list. To keep both numbered alike for one row, its template method and its data
 * method must both be applied.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

/** Rows of dynamic areas added and deleted, in the template and in the values. */
public interface ChangeDataService {
	TemplateVo addTemplateRow(TemplateVo template, DynamicRowModel dynamicRow);

	void addDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, List<Map<String, Object>> listKeyValue, String matchKey);

	Map<String, List<List<Cell>>> deleteTemplateRow(Map<String, List<List<Cell>>> dynamicRowMap, String dynamicRowNo, String cellKey);

	void deleteDataRow(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Map<String, String>> cells);

	void deleteDataRowWithCells(DeclareResponseModel responseModel, Map<String, String> currentMap, int startRow, String cellKey, List<Cell> cells);
}
