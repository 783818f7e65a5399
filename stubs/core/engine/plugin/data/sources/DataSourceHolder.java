// Stand-in for the engine's data-source holder: an optional resolver of content paths to playable local paths.
package core.engine.plugin.data.sources;

public class DataSourceHolder {
	public interface Source {
		/** A local path or URI for the content file, or null when it has none. */
		String resolve(String relativePath, boolean local);
	}

	private Source source;

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}
}
