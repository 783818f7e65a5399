// Stand-in for the script provider installer: publishes the created ScriptBuilder under SettingsKey.SCRIPT_BUILDER
// in the ServiceContext and in the AppContext.
package core.engine.scripts;

import core.content.AppContext;
import core.content.ContentKeys;
import core.scripts.SettingsKey;
import web.Dispatcher;
import web.Service;
import web.ServiceContext;

public abstract class ScriptProvider implements Service {

	public abstract ScriptBuilder create(ServiceContext registry);

	public void start(Dispatcher dispatcher) {
		ServiceContext ctx = dispatcher.getContext();
		ScriptBuilder builder = create(ctx);
		ctx.put(SettingsKey.SCRIPT_BUILDER, builder);
		AppContext app = (AppContext) ctx.get(ContentKeys.APP_CONTEXT);
		if (app != null)
			app.register(SettingsKey.SCRIPT_BUILDER, builder);
	}
}
