// Stand-in for the engine's runtime context type: marks the kind of document a route executor runs.
package core.engine.plugin.runtime.context;

public interface RuntimeContextType {
}
