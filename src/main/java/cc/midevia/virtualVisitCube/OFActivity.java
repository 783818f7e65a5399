/*
 * Base activity for the virtual visit. onCreate copies the extras written by
 * VirtualVisitCubeStyler into public fields, splits the rooms map into two parallel arrays, then
 * runs the superclass's creation and forces the orientation. The activity ends in one of two ways:
 * back returns a custom result code with no data, and targetIFOIClicked returns RESULT_OK with a
 * target string. Both set the result and finish before calling OFAndroidLifeCycleHelper.exit.
 */
package cc.midevia.virtualVisitCube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import sdk.engine.runtime.env.Environment;
import sdk.engine.runtime.env.EnvironmentOptions;

import cc.midevia.OFAndroid;
import cc.midevia.OFAndroidLifeCycleHelper;

import java.util.HashMap;
import java.util.Locale;

public abstract class OFActivity extends cc.midevia.OFActivity {
	private static final int RESULT_BACK = 2005;
	
	public int _componentId = -1; //C++ component id
    public String _id;
        public String _keys;
	/**
	 * Parallel arrays: _roomsJSONs[i] holds the JSON for room _roomsIds[i], and both stay null
	 * when the rooms extra is absent.
	 */
	public String[] _roomsIds = null;
	public String[] _roomsJSONs = null;
        public String _entryPoint;
       
        /**
         * Stays 0.0 until onCreate sets it from the ENTRANCE_AZIMUTH extra.
         */
        public float _entranceAzimuth = 0.0f;
        public String _callingPoIId;
        
    	public String _fontSize;
    	public String _jsonParams;
    	public String _ncDir;
        public String _lfDir;
        public String _title;
        public String _language;
        
        public boolean _lowPerformance = false;    	
    	public boolean _cardboardEnabled = false;
        public boolean _cardboardDefaultMode = false;
	
	public abstract int getOFXCPPComponentId();

	/**
	 * Ends with RESULT_BACK and no result Intent, unlike targetIFOIClicked, which attaches a
	 * target string.
	 */
	public void back(String json){
		setResult(RESULT_BACK);
		finish();
		OFAndroidLifeCycleHelper.exit();
	}
	
	//set result intent and return to calling activity
	public void targetIFOIClicked(String ifoiId, String roomId, float azimuth, String callingIFOIId) {
		Intent intent = new Intent();
		// Joins the target id and query-style pairs into one string; for example, p1, r2, 90.5 and
		// c3 give p1&roomId=r2&azimuth=90.50&callingId=c3. Locale.US keeps the decimal separator a
		// dot on any device locale, and the callingId pair is dropped when the id is null or
		// empty. These key names match the ones VirtualVisitCubeStyler.style reads from its
		// context map.
		intent.putExtra("targetIFOI",ifoiId 
				                    + "&roomId="  + roomId 
				                    + "&azimuth=" + String.format(Locale.US,"%.2f",azimuth)
				                    + ((callingIFOIId!=null&&(callingIFOIId.length()>0)) ? "&callingId="+callingIFOIId : ""));
		setResult(Activity.RESULT_OK,intent);
        finish();
        OFAndroidLifeCycleHelper.exit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
                // An existing Environment is kept; a new one with EnvironmentOptions(false) is set
                // only when none exists.
                if (Environment.current() == null)
                    Environment.set(new EnvironmentOptions(false));
                
                _componentId = getOFXCPPComponentId();
                _id          = getExtra(VirtualVisitCubeStyler.ID);
                _callingPoIId = getExtra(VirtualVisitCubeStyler.INITIAL_CALLING_POI_ID);

                _jsonParams   = getExtra(VirtualVisitCubeStyler.VIRTUAL_VISIT_CARDBOARD_PARAMETERS_JSON);
                // The cast expects the styler's map from room id to room JSON.
                HashMap<String, String> virtualVisitRooms = (HashMap<String, String>)getExtraSerializable(VirtualVisitCubeStyler.ROOMS);
                if (virtualVisitRooms != null) {
                    // Keys and values are read in the same keySet order, which keeps the two
                    // arrays aligned; HashMap order is unspecified, so room order need not follow
                    // the page.
                    _roomsIds  = virtualVisitRooms.keySet().toArray(new String[virtualVisitRooms.size()]);
                    _roomsJSONs = new String[_roomsIds.length];
                    int i=0;
                    for (String id : _roomsIds) _roomsJSONs[i++] = virtualVisitRooms.get(id);
                }
                _keys         = getExtra(VirtualVisitCubeStyler.KEYS);
                _lfDir        = fixPath(getExtra(VirtualVisitCubeStyler.LF_DIR));
		_ncDir        = fixPath(getExtra(VirtualVisitCubeStyler.NC_DIR));
                _title        = getExtra(VirtualVisitCubeStyler.TITLE);
                _entryPoint   = getExtra(VirtualVisitCubeStyler.ENTRY_POINT);
                _entranceAzimuth = getExtraFloat(VirtualVisitCubeStyler.ENTRANCE_AZIMUTH);
                _lowPerformance = getExtraBoolean(VirtualVisitCubeStyler.LOW_PERFORMANCE);    	
            	_cardboardEnabled = getExtraBoolean(VirtualVisitCubeStyler.CARDBOARD_ENABLED);
                // Upper-cased, so a language of fr arrives here as FR.
                _language = getExtra(VirtualVisitCubeStyler.LANGUAGE).toUpperCase();
            	_fontSize = getExtra(VirtualVisitCubeStyler.FONT_SIZE);
                _cardboardDefaultMode = getExtraBoolean(VirtualVisitCubeStyler.CARDBOARD_DEFAULT_MODE);	

                // Runs after every field is set, so the superclass's creation code sees the fields
                // already filled.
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
