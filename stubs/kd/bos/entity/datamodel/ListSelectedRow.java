// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.entity.datamodel;

/** A row chosen in a list form: its primary key and number. */
public class ListSelectedRow {
	private final Object primaryKeyValue;
	private final String number;

	public ListSelectedRow(Object primaryKeyValue, String number) {
		this.primaryKeyValue = primaryKeyValue;
		this.number = number;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public String getNumber() {
		return number;
	}
}
