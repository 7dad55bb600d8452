/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package kd.taxc.bdtaxr.common.util.string;

public class StringUtil {
	public static boolean isNotEmpty(String s) {
		return s != null && !s.trim().isEmpty();
	}
}
