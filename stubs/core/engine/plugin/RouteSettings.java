// Stand-in for the engine's route settings: the data folder, the content server and the document format.
package core.engine.plugin;

public class RouteSettings {
	private final String dataDir;
	private final String serverUrl;
	private final String format;

	public RouteSettings(String dataDir, String serverUrl, String format) {
		this.dataDir = dataDir;
		this.serverUrl = serverUrl;
		this.format = format;
	}

	public String getDataDir() {
		return dataDir;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getFormat() {
		return format;
	}

	public RouteSettings getEngineSettings() {
		return this;
	}
}
