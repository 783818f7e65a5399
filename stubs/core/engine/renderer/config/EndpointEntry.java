// Stand-in for an endpoint path -> handler name entry.
package core.engine.renderer.config;

public class EndpointEntry {
	public String name;
	public String path;
}
