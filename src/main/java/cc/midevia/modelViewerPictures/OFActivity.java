/*
 * Base activity for the model viewer. onCreate copies the Intent extras written by
 * ModelViewerPicturesStyler into public fields, then runs the superclass's creation and forces the
 * screen orientation. Subclasses supply only the component id, and back ends the viewer with a
 * custom result code.
 */
package cc.midevia.modelViewerPictures;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import sdk.engine.runtime.env.Environment;
import sdk.engine.runtime.env.EnvironmentOptions;

import cc.midevia.OFAndroid;
import cc.midevia.OFAndroidLifeCycleHelper;

public abstract class OFActivity extends cc.midevia.OFActivity{
	private static final int RESULT_BACK = 2005;
	
	public int _componentId      = -1; //C++ component id
    public String _id;
    public String _title;
    public String _fontSize;
    public String _json;
    public String _jsonParams;
    public String _ncDir         = "";
    public String _lfDir         = "";
    public String _cacheDir      = "";
    /**
     * These defaults hold only until onCreate, which overwrites each of these fields from the
     * extras.
     */
    public String _language      = "fr";
    public String _sliderTopDefault;
    public String _sliderBottomDefault;
    public String _backLabel = "";
    
	public abstract int getOFXCPPComponentId();

	/**
	 * Sets RESULT_BACK, finishes the activity, then exits the mideVia lifecycle, in that
	 * order.
	 */
	public void back(String json){
		setResult(RESULT_BACK);
		finish();
		OFAndroidLifeCycleHelper.exit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// An existing Environment is kept; a new one with EnvironmentOptions(false) is set only
		// when none is current.
		if(Environment.current()==null) {
			Environment.set(new EnvironmentOptions(false));
		}
    	
    	//various parameters
    	_componentId = getOFXCPPComponentId();
    	_id          = getExtra(ModelViewerPicturesStyler.ID);
    	_title       = getExtra(ModelViewerPicturesStyler.TITLE);     	    	
    	_fontSize    = getExtra(ModelViewerPicturesStyler.FONT_SIZE);
    	_json        = getExtra(ModelViewerPicturesStyler.JSON);
    	_jsonParams  = getExtra(ModelViewerPicturesStyler.PARAMETERS_JSON);
    	_cacheDir    = fixPath(getExtra(ModelViewerPicturesStyler.CACHE_DIR));
		 _ncDir       = fixPath(getExtra(ModelViewerPicturesStyler.NC_DIR));
		 _lfDir       = fixPath(getExtra(ModelViewerPicturesStyler.LF_DIR));
		// Upper-cased, so a language of fr is stored as FR.
		_language     = getExtra(ModelViewerPicturesStyler.LANGUAGE).toUpperCase();
		_sliderTopDefault = getExtra(ModelViewerPicturesStyler.SLIDER_TOP);
		_sliderBottomDefault = getExtra(ModelViewerPicturesStyler.SLIDER_BOTTOM);
		_backLabel = getExtra(ModelViewerPicturesStyler.BACK);
		
		super.onCreate(savedInstanceState);
		
    	 // force 90 degrees orientation
		OFAndroid.setScreenOrientation(90);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// OFAndroid.menuItemSelected gets the first chance; if it returns true, handling stops,
		// otherwise the superclass handles the item.
		if(OFAndroid.menuItemSelected(item.getItemId())) return true;

		return super.onOptionsItemSelected(item);
	}

	 @Override
	        public boolean onPrepareOptionsMenu(Menu menu) { 
					return super.onPrepareOptionsMenu(menu);
	        }


	/**
	 * The empty body means the superclass's onDetachedFromWindow is not called.
	 */
	@Override
	public void onDetachedFromWindow() {
		
	}
	
}
