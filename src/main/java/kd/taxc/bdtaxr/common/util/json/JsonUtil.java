/*
 * Turns any object into JSON text with fastjson's default settings.
 */
package kd.taxc.bdtaxr.common.util.json;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	public static String toJson(Object obj) {
		return JSON.toJSONString(obj);
	}
}
