// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
	public static boolean isEmpty(Object obj) {
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return obj == null || obj.toString().isEmpty();
	}
}
