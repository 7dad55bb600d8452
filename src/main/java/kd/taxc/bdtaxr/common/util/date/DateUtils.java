package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/** The date of the text in the pattern, or null when it has none. */
	public static Date stringToDate(String text, String pattern) {
		try {
			return text == null ? null : new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
