// Stand-in for the native viewer SDK's process-wide runtime environment, created once by the first viewer.
package sdk.engine.runtime.env;

public class Environment {
	private static Environment current = null;
	public final EnvironmentOptions options;

	private Environment(EnvironmentOptions options) {
		this.options = options;
	}

	/** The environment of this process, or null before set(). */
	public static synchronized Environment current() {
		return current;
	}

	public static synchronized void set(EnvironmentOptions options) {
		current = new Environment(options);
	}
}
