// Stand-in for the engine's plugin messenger: shows messages of the plugin to the user.
package core.engine.plugin;

import android.app.Activity;

import core.content.AppContext;
import inject.services.messages.ToastChannel;

public abstract class PluginMessenger {
	/** Service-context key of the messenger. */
	public static final String KEY = PluginMessenger.class.getName();

	public PluginMessenger(Activity host, AppContext context) {
	}

	/** Shows message; ttsMessage, when not null, is spoken. */
	public abstract void showMessage(ToastChannel channel, String message, String ttsMessage);
}
