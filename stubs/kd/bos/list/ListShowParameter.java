// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** A list form of a base-data entity. */
public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean multiSelect;
	private Object[] selectedRows;

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public Object[] getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(Object[] selectedRows) {
		this.selectedRows = selectedRows;
	}
}
