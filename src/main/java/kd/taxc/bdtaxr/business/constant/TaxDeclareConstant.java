package kd.taxc.bdtaxr.business.constant;

public class TaxDeclareConstant {
	/** The custom control that shows the report. */
	public static final String CUSTOM_CONTROL = "customcontrolap";
}
