package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

public class DataFormatUtils {
	/** The number of a value, without thousands separators; null when it is blank or no number. */
	public static BigDecimal toNumber(Object value) {
		String text = value == null ? "" : value.toString().replace(",", "").trim();
		try {
			return text.isEmpty() ? null : new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A value as its cell shows it: an amount rounded to its scale; anything else as text. */
	public static String dataFormatByFieldType(Object value, EntityField field) {
		String text = value == null ? "" : value.toString();
		BigDecimal number = toNumber(value);
		if (field == null || !"amount".equals(field.getType()) || number == null) {
			return text;
		}
		return number.setScale(field.getScale() == null ? 2 : field.getScale(), RoundingMode.HALF_UP).toPlainString();
	}

	/** The template's cells of a page's values, as they are stored; values of no cell are left out. */
	public static Map<String, String> batchDataToDbTypeFormat(Map<String, String> data, Map<String, EntityField> typeMap) {
		if (data == null) {
			return null;
		}
		Map<String, String> result = new HashMap<>(data.size());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			EntityField field = typeMap.get(entry.getKey());
			if (field != null) {
				result.put(entry.getKey(), dataFormatByFieldType(entry.getValue(), field));
			}
		}
		return result;
	}
}
