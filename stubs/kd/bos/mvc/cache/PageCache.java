// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

/** The cache of one page, kept per page id for the life of the process. */
public class PageCache implements IPageCache {
	private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();
	private final Map<String, String> values;

	public PageCache(String pageId) {
		values = PAGES.computeIfAbsent(String.valueOf(pageId), k -> new ConcurrentHashMap<>());
	}

	@Override
	public String get(String key) {
		return key == null ? null : values.get(key);
	}

	@Override
	public void put(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			values.put(key, value);
		}
	}

	@Override
	public void remove(String key) {
		if (key != null) {
			values.remove(key);
		}
	}
}
