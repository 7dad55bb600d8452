// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

public class CloseCallBack {
	private final String actionId;

	public CloseCallBack(Object plugin, String actionId) {
		this.actionId = actionId;
	}

	public String getActionId() {
		return actionId;
	}
}
