/*
 * App ids by constant; TPO carries the id "tpo", read through getAppid.
 */
package kd.taxc.bdtaxr.common.constant;

public enum TaxAppEnum {
	TPO("tpo");

	private final String appid;

	TaxAppEnum(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}
}
