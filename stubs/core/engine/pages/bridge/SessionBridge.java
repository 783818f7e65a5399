// Stand-in for the engine's session bridge: joins a page session to the activity showing it.
package core.engine.pages.bridge;

public interface SessionBridge {
}
