/*
 * Immutable holder of a report model's main table name, made by MultiTableEnum.getDeclareTable.
 */
package kd.taxc.bdtaxr.common.dto;

public class DeclareTable {
	private final String mainTable;

	public DeclareTable(String mainTable) {
		this.mainTable = mainTable;
	}

	public String getMainTable() {
		return mainTable;
	}
}
