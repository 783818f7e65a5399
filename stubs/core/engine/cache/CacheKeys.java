// Stand-in for the engine's cache keys: the service-context key of the CacheManager.
package core.engine.cache;

public final class CacheKeys {
	public static final String KEY = CacheKeys.class.getName();
}
