// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.control;

public class Control {
	private final String key;

	public Control(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
