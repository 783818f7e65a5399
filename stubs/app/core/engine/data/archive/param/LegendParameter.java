// Stand-in for a legend list parameter of a slideshow archive.
package app.core.engine.data.archive.param;

public interface LegendParameter {
	int size();

	/** Legend i (0-based). */
	String get(int i);
}
