// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {
	private final String callBackId;

	public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
		this.callBackId = callBackId;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
