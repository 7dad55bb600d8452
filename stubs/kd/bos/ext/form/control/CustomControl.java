// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/** The page's custom control: keeps the data that the plug-in loads into it. */
public class CustomControl extends Control {
	private Object data;

	public CustomControl(String key) {
		super(key);
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
