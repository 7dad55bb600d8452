// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {
	private final String callBackId;
	private final MessageBoxResult result;

	public MessageBoxClosedEvent(String callBackId, MessageBoxResult result) {
		this.callBackId = callBackId;
		this.result = result;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public MessageBoxResult getResult() {
		return result;
	}
}
