// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.dataentity.resource;

public class ResManager {
	/** Returns the text itself: this stand-in has no language packs. */
	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
