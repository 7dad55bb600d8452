// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An attachment panel: keeps the attachments bound to it. */
public class AttachmentPanel extends Control {
	private List<Map<String, Object>> attachmentData = new ArrayList<>();

	public AttachmentPanel(String key) {
		super(key);
	}

	public List<Map<String, Object>> getAttachmentData() {
		return attachmentData;
	}

	public void bindData(List<Map<String, Object>> data) {
		this.attachmentData = new ArrayList<>(data);
	}
}
