package kd.taxc.bdtaxr.business.constant;

/** How a failed check before a button calculation is shown. */
public enum CheckFailTypeEnum {
	SHOW_CONFIRM, SHOW_ALERT
}
