// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getSimpleName());
	}
}
