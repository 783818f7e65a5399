// Stand-in for the URL builder: turns an asset or media path into a relative URL the engine serves.
package core.content.links;

public interface UrlBuilder {
	/** Relative URL for path, or null when path is null or empty. */
	String build(String path, boolean flag);
}
