// Stand-in for the script settings key.
package core.scripts;

public final class SettingsKey {
	private SettingsKey() {
	}

	/** ServiceContext and AppContext: the ScriptBuilder. */
	public static final String SCRIPT_BUILDER = "scripts.builder";
}
