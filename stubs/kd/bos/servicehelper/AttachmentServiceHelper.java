// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The platform's attachment service, kept in memory: attachments of a form's record, by panel. */
public class AttachmentServiceHelper {
	private static final Map<String, List<Map<String, Object>>> STORE = new ConcurrentHashMap<>();

	public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
		return new ArrayList<>(STORE.getOrDefault(formId + "/" + pkId + "/" + attachKey, new ArrayList<>()));
	}

	public static void saveAttachments(String formId, Object pkId, String attachKey, String appId, List<Map<String, Object>> attachments) {
		STORE.put(formId + "/" + pkId + "/" + attachKey, new ArrayList<>(attachments));
	}
}
