// Stand-in for the engine's host keys: the service-context key of the host activity.
package core.engine.host;

public final class HandlerKeys {
	public static final String KEY = HandlerKeys.class.getName();
}
