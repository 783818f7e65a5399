// Stand-in for the engine's route download bridge: the app's route download manager, bound to the live activity.
package core.engine.content.download.routes;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import core.engine.scripts.ScriptBuilder;

public interface RoutesDownloadBridge extends IRoutesDownloadManager {
	void configure(String localDir, String downloadDir, String routeStorage, String httpRequestBase, String routeSubfolder,
			String routesServerUrl, String downloadFolderName, Activity activity, String packageName, WebView webView,
			String userSession, int maxConcurrentDownloads, Handler uiHandler, ScriptBuilder cacheManager);

	void stopDownloads();

	/** The local folder of a route (downloaded or not). */
	java.io.File getRouteFolder(String routeUrl);

	void setActivity(Activity activity);

	void setWebView(WebView webView);

	void setUserSession(String userSession);

	void setHandler(Handler handler);
}
