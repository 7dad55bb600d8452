// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/** JSON of objects; the maps and lists within a map read back are plain Java ones. */
public class SerializationUtils {
	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String json, Class<T> clazz) {
		T result = json == null ? null : JSON.parseObject(json, clazz);
		if (result instanceof Map) {
			((Map<String, Object>) result).replaceAll((key, value) -> plain(value));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			((Map<String, Object>) value).forEach((key, item) -> map.put(key, plain(item)));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<Object>) value).forEach(item -> list.add(plain(item)));
			return list;
		}
		return value;
	}
}
