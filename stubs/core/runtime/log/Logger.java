// Stand-in for the runtime logger: leveled messages to standard output.
package core.runtime.log;

public class Logger {
	private static final Logger INSTANCE = new Logger();
	private boolean enabled = true;

	public static Logger getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void log(String message, int level) {
		if (enabled)
			System.out.println("[" + level + "] " + message);
	}

	public static void log(String message) {
		INSTANCE.log(message, 2);
	}
}
