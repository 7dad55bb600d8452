/*
 * Maps a report model id to its main table: getDeclareTable scans the constants and returns a new
 * DeclareTable for the first match, or null for an unknown or null id.
 */
package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.dto.DeclareTable;

/** The main table of each report model. */
public enum MultiTableEnum {
	QYSDS(1001L, "tccit_qysds_zb");

	private final Long modelId;
	private final String mainTable;

	MultiTableEnum(Long modelId, String mainTable) {
		this.modelId = modelId;
		this.mainTable = mainTable;
	}

	public static DeclareTable getDeclareTable(Long modelId) {
		for (MultiTableEnum table : values()) {
			if (table.modelId.equals(modelId)) {
				return new DeclareTable(table.mainTable);
			}
		}
		return null;
	}
}
