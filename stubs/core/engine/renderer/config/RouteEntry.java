// Stand-in for a named engine parameter (URLToGoWhenError, URLToShowIFoi).
package core.engine.renderer.config;

public class RouteEntry {
	public String key;
	public String value;
}
