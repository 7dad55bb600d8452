/*
 * Stores objects in a page cache as fastjson text and parses them back into a given class.
 * getCache returns null for a null cache or a missing key, while putCache and removeCache need a
 * non-null cache.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

/** Objects kept in a page cache as JSON. */
public class TreeUtils {
	public static <T> T getCache(IPageCache pageCache, String key, Class<T> clazz) {
		String json = pageCache == null ? null : pageCache.get(key);
		return json == null ? null : JSON.parseObject(json, clazz);
	}

	public static void putCache(IPageCache pageCache, String key, Object value) {
		pageCache.put(key, value == null ? null : JSON.toJSONString(value));
	}

	public static void removeCache(IPageCache pageCache, String key) {
		pageCache.remove(key);
	}
}
