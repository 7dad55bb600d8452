/*
 * Immutable outcome of one check: whether it passed, and the reason given as text.
 */
package kd.taxc.bdtaxr.common.refactor.formula.verify;

public class CheckResult {
	private final boolean success;
	private final String reason;

	public CheckResult(boolean success, String reason) {
		this.success = success;
		this.reason = reason;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getReason() {
		return reason;
	}
}
