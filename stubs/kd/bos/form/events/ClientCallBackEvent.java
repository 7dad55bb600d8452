// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.events;

public class ClientCallBackEvent {
	private final String name;

	public ClientCallBackEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
