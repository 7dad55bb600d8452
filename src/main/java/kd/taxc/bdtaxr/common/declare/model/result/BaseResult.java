/*
 * Wraps an outcome as a code with either data or a message. ok gives code 200 with the data, and
 * fail gives 500 with the message, leaving the other part null. Data has no setter, so only ok can
 * set it.
 */
package kd.taxc.bdtaxr.common.declare.model.result;

public class BaseResult {
	public static final Integer OK = 200;
	public static final Integer FAIL = 500;
	private Integer code;
	private String message;
	private Object data;

	public static BaseResult ok(Object data) {
		BaseResult result = new BaseResult();
		result.code = OK;
		result.data = data;
		return result;
	}

	public static BaseResult fail(String message) {
		BaseResult result = new BaseResult();
		result.code = FAIL;
		result.message = message;
		return result;
	}

	public Integer getCode() { return code; }
	public void setCode(Integer code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Object getData() { return data; }
}
