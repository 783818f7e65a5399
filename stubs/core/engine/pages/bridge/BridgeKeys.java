// Stand-in for the engine's bridge keys: the service-context key of the SessionBridge.
package core.engine.pages.bridge;

public final class BridgeKeys {
	public static final String KEY = BridgeKeys.class.getName();
}
