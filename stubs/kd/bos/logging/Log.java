// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.logging;

/** Writes to standard error; `{}` in a message takes the next argument. */
public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void info(String message, Object... args) {
		write("INFO", message, args);
	}

	public void error(String message, Object... args) {
		write("ERROR", message, args);
	}

	private void write(String level, String message, Object... args) {
		StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
		int from = 0;
		int i = 0;
		for (int at; (at = message.indexOf("{}", from)) >= 0 && i < args.length; from = at + 2) {
			sb.append(message, from, at).append(args[i++]);
		}
		sb.append(message.substring(from));
		System.err.println(sb);
		if (i < args.length && args[args.length - 1] instanceof Throwable) {
			((Throwable) args[args.length - 1]).printStackTrace();
		}
	}
}
