// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
