// Stand-in for the engine's start-up flow: starts a player's page engine and opens its first page.
package core.engine.plugin.runtime.flow.startup;

import com.briravio.android.APlayerSDK26;

public class StartupFlow {
	/** False when the page engine cannot start. */
	public boolean start(APlayerSDK26 player) {
		if (player.createPageEngine() == null)
			return false;
		player.go("index" + player.getExtraParameters());
		return true;
	}
}
