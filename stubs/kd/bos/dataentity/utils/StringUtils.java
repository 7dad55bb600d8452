// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
