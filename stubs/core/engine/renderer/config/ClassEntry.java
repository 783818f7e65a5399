// Stand-in for a handler name -> handler class name entry.
package core.engine.renderer.config;

public class ClassEntry {
	public String name;
	public String className;
}
