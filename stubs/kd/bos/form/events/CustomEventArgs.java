// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.events;

public class CustomEventArgs {
	private final String eventName;
	private final String eventArgs;

	public CustomEventArgs(String eventName, String eventArgs) {
		this.eventName = eventName;
		this.eventArgs = eventArgs;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventArgs() {
		return eventArgs;
	}
}
