// Stand-in for the native (openFrameworks-style) viewer activity: reads intent extras for the subclasses; the native engine is not rebuilt.
package cc.midevia;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

public class OFActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OFAndroidLifeCycleHelper.activity = this;
	}

	@Override
	protected void onDestroy() {
		if (OFAndroidLifeCycleHelper.activity == this) OFAndroidLifeCycleHelper.activity = null;
		super.onDestroy();
	}

	/** The intent's String extra, or null. */
	public String getExtra(String key) {
		return getIntent().getStringExtra(key);
	}

	/** The intent's Serializable extra, or null. */
	public Serializable getExtraSerializable(String key) {
		return getIntent().getSerializableExtra(key);
	}

	/** The intent's float extra, 0 when absent. */
	public float getExtraFloat(String key) {
		return getIntent().getFloatExtra(key, 0f);
	}

	/** The intent's boolean extra, false when absent. */
	public boolean getExtraBoolean(String key) {
		return getIntent().getBooleanExtra(key, false);
	}

	/** A directory path as the native side takes it: no doubled "/" and one "/" at the end (null stays null). */
	public String fixPath(String path) {
		if (path == null) return null;
		path = path.replaceAll("/{2,}", "/");
		return path.endsWith("/") ? path : path + "/";
	}
}
