// Stand-in for the app configuration: where the content (the data folder) lives.
package core.content;

public class AppConfig {
	private final String contentPath;

	public AppConfig(String contentPath) {
		this.contentPath = contentPath;
	}

	public String getContentPath() {
		return contentPath;
	}
}
