// Stand-in for the native viewer SDK's environment options: the one flag the viewers pass (false in both).
package sdk.engine.runtime.env;

public class EnvironmentOptions {
	public final boolean flag;

	public EnvironmentOptions(boolean flag) {
		this.flag = flag;
	}
}
