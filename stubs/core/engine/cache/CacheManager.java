// Stand-in for the engine's cache service: a type registered per service context (nothing calls it here).
package core.engine.cache;

public class CacheManager {
}
