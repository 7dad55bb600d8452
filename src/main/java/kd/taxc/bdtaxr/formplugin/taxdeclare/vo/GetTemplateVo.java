/*
 * Holds, in final fields, a declaration's request and response models together with the lists and
 * map that say which rows, columns, modification notes and sheets to hide and which cells to lock.
 * The constructor stores each reference as handed in and each getter returns that same reference,
 * so a later change to a passed list or map shows through the getter.
 */
package kd.taxc.bdtaxr.formplugin.taxdeclare.vo;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

/** What a template is parsed with: the rows, rows by number, columns, notes and sheets to hide, and the cells to lock. */
public class GetTemplateVo {
	private final DeclareRequestModel requestModel;
	private final DeclareResponseModel responseModel;
	private final List<String> hideRows;
	/**
	 * The one field that pairs a string key with a list of integer row numbers; the other hide
	 * lists hold plain strings.
	 */
	private final Map<String, List<Integer>> hideRowByRowNum;
	private final List<String> hideCols;
	private final List<String> hideModificationNotes;
	private final List<String> hideSheets;
	private final List<String> lockCellKeys;

	/**
	 * No argument is checked, so any of them may be null and its getter then returns null.
	 */
	public GetTemplateVo(DeclareRequestModel requestModel, DeclareResponseModel responseModel, List<String> hideRows,
			Map<String, List<Integer>> hideRowByRowNum, List<String> hideCols, List<String> hideModificationNotes,
			List<String> hideSheets, List<String> lockCellKeys) {
		this.requestModel = requestModel;
		this.responseModel = responseModel;
		this.hideRows = hideRows;
		this.hideRowByRowNum = hideRowByRowNum;
		this.hideCols = hideCols;
		this.hideModificationNotes = hideModificationNotes;
		this.hideSheets = hideSheets;
		this.lockCellKeys = lockCellKeys;
	}

	public DeclareRequestModel getRequestModel() { return requestModel; }
	public DeclareResponseModel getResponseModel() { return responseModel; }
	public List<String> getHideRows() { return hideRows; }
	public Map<String, List<Integer>> getHideRowByRowNum() { return hideRowByRowNum; }
	public List<String> getHideCols() { return hideCols; }
	public List<String> getHideModificationNotes() { return hideModificationNotes; }
	public List<String> getHideSheets() { return hideSheets; }
	public List<String> getLockCellKeys() { return lockCellKeys; }
}
