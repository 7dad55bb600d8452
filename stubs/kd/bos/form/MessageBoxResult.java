// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

public enum MessageBoxResult {
	Yes(6), Cancel(2);

	private final int value;

	MessageBoxResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
