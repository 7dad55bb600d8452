package kd.taxc.bdtaxr.common.refactor.template;

import java.util.ArrayList;
import java.util.List;

public class TemplateShowUtils {
	/** The ids of a multi-select base-data value {@code id1、id2}. */
	public static List<Long> getBaseDataIdList(String value) {
		List<Long> ids = new ArrayList<>();
		for (String id : value.split("、")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}
}
