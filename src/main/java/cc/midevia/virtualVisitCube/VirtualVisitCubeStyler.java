/*
 * Turns a virtual visit page request into an Intent for the virtual visit activity and launches
 * that activity for a result. Besides paths, labels and the font-size class, style collects the
 * visit's room pages through a MediaAnswer query and sends a map from room id to room JSON. It
 * then picks the entry room and azimuth from, in rising priority, the first room, an optional
 * entrance page and the caller's parameters. The host supplies the player and the activity class
 * through IVirtualVisitCubeClassProvider, and OFActivity in this package reads the string
 * constants back as extra keys.
 */
package cc.midevia.virtualVisitCube;

import android.content.Intent;

import core.content.AppContext;
import core.content.ContentKeys;
import app.core.document.Document;
import core.content.index.ContentIndex;
import core.content.page.PageRequest;
import app.core.engine.data.model.PoiDescription;
import sdk.engine.core.request.RequestCodes;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import core.style.BodyStyleProvider;

import com.briravio.android.APlayerSDK26;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualVisitCubeStyler implements ContextTypes {
	public static interface IVirtualVisitCubeClassProvider {
		public APlayerSDK26 getPlayer();		
		public Class<?>     getVirtualVisitCubeClass();	
	}
	
	
        // XML Template
        private static final int TEMPLATE_VIRTUALVISIT_ENTRANCE_QL_ID = 1;
        private static final int TEMPLATE_VIRTUALVISIT_ROOMS_QL_ID = 2;
        
        /**
         * Slot ids read on each room or entrance page rather than on the visit page: 1 holds the
         * room JSON, and 2 holds the entrance azimuth as text.
         */
        private static final int TEMPLATE_VIRTUALROOM_JSON_TOPIC_ID = 1;
        private static final int TEMPLATE_VIRTUALROOM_ENTRANCE_AZIMUTH_PROP_ID = 2;
        
	//TODO:factorize these ids
	public static final String ID                                = "id";
	public static final String KEYS                              = "keys";
	public static final String ROOMS                             = "rooms";
	public static final String TITLE                             = "title";
	public static final String ENTRANCE_AZIMUTH                  = "entranceAzimuth";
	public static final String ENTRY_POINT                       = "entryPoint";        
	public static final String INITIAL_CALLING_POI_ID            = "initialCallingPoI";
	public static final String VIRTUAL_VISIT_CARDBOARD_PARAMETERS_JSON = "VirtualVisitCardboardParameters.json";
	public static final String FONT_SIZE                         = "fontSize";	
	public static final String NC_DIR                            = "ncDir";
	public static final String LF_DIR                            = "lfDir";	
	public static final String LANGUAGE                          = "language";
        /**
         * Boolean extras, which the activity reads with getExtraBoolean.
         */
        public static final String LOW_PERFORMANCE                   = "low performance";
    	public static final String CARDBOARD_ENABLED                 = "cardboard enabled";
        public static final String CARDBOARD_DEFAULT_MODE            = "cardboard default mode";
	public static final int VIRTUALVISIT_CUBE_REQUEST_CODE       = RequestCodes.next();
	
	private APlayerSDK26 _app                                  = null;
	private IVirtualVisitCubeClassProvider _vvcClassProvider   = null;
	/**
	 * Text slot ids on the visit page whose text, parsed as a boolean, sets the two cardboard
	 * flags.
	 */
	private int _TEMPLATE_VIRTUALVISIT_CARDBOARD_ENABLED_PROP_ID;
	private int _TEMPLATE_VIRTUALVISIT_CARDBOARD_DEFAULT_MODE_PROP_ID;
	
	
        /**
         * With -1 for both ids, each cardboard flag is false whenever getTextSlot(-1) returns
         * null.
         */
        public VirtualVisitCubeStyler(IVirtualVisitCubeClassProvider classProvider) {
            this(classProvider, -1, -1);
        }
	public VirtualVisitCubeStyler(IVirtualVisitCubeClassProvider classProvider,int TEMPLATE_VIRTUALVISIT_CARDBOARD_ENABLED_PROP_ID, int TEMPLATE_VIRTUALVISIT_CARDBOARD_DEFAULT_MODE_PROP_ID) {
		_app = classProvider.getPlayer();
		_vvcClassProvider = classProvider;
		
		_TEMPLATE_VIRTUALVISIT_CARDBOARD_ENABLED_PROP_ID      = TEMPLATE_VIRTUALVISIT_CARDBOARD_ENABLED_PROP_ID;
        _TEMPLATE_VIRTUALVISIT_CARDBOARD_DEFAULT_MODE_PROP_ID = TEMPLATE_VIRTUALVISIT_CARDBOARD_DEFAULT_MODE_PROP_ID;
	}
	
	
	/**
	 * Takes the content index, resource loader and body style provider from the input. The Intent
	 * is built and launched only for a non-null document, but a result made of the current context
	 * and the document is always returned.
	 */
	@Override
	public PageResult style(Document document, RenderInput input) {
		RequestContext context         = (RequestContext)input;
		AppContext app                 = context.get(AppContext.class);
                ContentIndex contentIndex = app.getContentIndex();
		ResourceLoader resourceLoader  = (ResourceLoader)app.get(ContentKeys.RESOURCE_LOADER);
		BodyStyleProvider bodyProvider = context.get(BodyStyleProvider.class);        
		
		PageRequest request = (PageRequest)document;
		if (request != null) {
			//start the activity
			Intent virtualVisitCubeActivity = new Intent(_app,_vvcClassProvider.getVirtualVisitCubeClass());
			
			// With root /r and loader id abc, these are /r/NC and /r/lf/abc/; unlike the model
			// viewer styler, no base or cache directory is sent.
			virtualVisitCubeActivity.putExtra(NC_DIR,_app.getPaths().getRootDir()+"/NC");
			virtualVisitCubeActivity.putExtra(LF_DIR,_app.getPaths().getRootDir()+"/lf/"+resourceLoader.getId()+"/");			
			virtualVisitCubeActivity.putExtra(LANGUAGE,I18n.getLanguage());
			
                        
                        // The labels travel as one JSON object string keyed by
                        // virtualvisit.loading and virtualvisit.back; if put throws, the KEYS
                        // extra is left out and the launch still goes ahead.
                        JSONObject keys = new JSONObject();
                        try {
                            keys.put("virtualvisit.loading", I18n.getString("virtualvisit.loading"));
                            keys.put("virtualvisit.back", I18n.getString("virtualvisit.back"));
                            virtualVisitCubeActivity.putExtra(KEYS, keys.toString());
                        }
                        catch (JSONException ex) {}
			//inject font size
			String fontSizeClass = "fontSize_M";	
			if (bodyProvider != null) {
				fontSizeClass = bodyProvider.getBodyClass();
			}
			virtualVisitCubeActivity.putExtra(FONT_SIZE,fontSizeClass);

                        //insert JSON                  
			virtualVisitCubeActivity.putExtra(VIRTUAL_VISIT_CARDBOARD_PARAMETERS_JSON,resourceLoader.readFile(VIRTUAL_VISIT_CARDBOARD_PARAMETERS_JSON));
			virtualVisitCubeActivity.putExtra(ID,request.getId());
			virtualVisitCubeActivity.putExtra(TITLE,request.getTitle());
			virtualVisitCubeActivity.putExtra(LOW_PERFORMANCE,_app.isLowPerformance());
            
            PoiDescription cardboardEnabledProp = request.getTextSlot(_TEMPLATE_VIRTUALVISIT_CARDBOARD_ENABLED_PROP_ID);
            // Boolean.parseBoolean returns true only for true in any letter case, so TRUE gives
            // true, while yes, 1 or an absent slot give false.
            boolean cardboardEnabled = cardboardEnabledProp!=null ? Boolean.parseBoolean(cardboardEnabledProp.getText()):false;
            virtualVisitCubeActivity.putExtra(CARDBOARD_ENABLED,cardboardEnabled);
            
            PoiDescription cardboardDefaultModeProp = request.getTextSlot(_TEMPLATE_VIRTUALVISIT_CARDBOARD_DEFAULT_MODE_PROP_ID);
            boolean cardboardDefaultMode = cardboardDefaultModeProp!=null ? Boolean.parseBoolean(cardboardDefaultModeProp.getText()):false;
            virtualVisitCubeActivity.putExtra(CARDBOARD_DEFAULT_MODE,cardboardDefaultMode);
            
    		// A raw Map cast to Serializable for putExtra; HashMap is Serializable, and the
    		// activity casts the extra back to HashMap.
    		Map rooms = new HashMap<String, String>();
            // Room pages come from the visit page's attribute 2, resolved against the content
            // index; a page whose JSON text is null or empty is left out of the map.
            MediaAnswer rooms_qol  = new MediaAnswer(request.getId(),request.getAttributes(TEMPLATE_VIRTUALVISIT_ROOMS_QL_ID),contentIndex);
            for (int i=0;i<rooms_qol.size();i++) {
                PageRequest room_request = (PageRequest)rooms_qol.get(i);
                // Every room page must have property 1, or getText() is called on a missing
                // property.
                String room = room_request.getTextSlot(TEMPLATE_VIRTUALROOM_JSON_TOPIC_ID).getText();
                if (room != null && room.length()>0) {
                	rooms.put(room_request.getId(), room);
                }
            }
            virtualVisitCubeActivity.putExtra(ROOMS,(Serializable)rooms);
            
            // Caller parameters are read by name: callingId, roomId and azimuth, plus from, which
            // is the fallback calling id.
            Map parameters = context.get(Map.class);
                                    
            String initialCallingPoI_id = (String)parameters.get("callingId");
            String initialRoom_id       = (String)parameters.get("roomId");
            String initial_azimuth_str  = (String)parameters.get("azimuth");
            
            // Defaults are the first room page and azimuth 0; the entrance page and then the
            // caller's roomId replace them in turn.
            float entrance_azimuth      = 0;
            String entrance_room        = ((PageRequest)rooms_qol.get(0)).getId();
            
            String entry_nonce          = (String)parameters.get("from");
            
            //override default entry point if an entrance is available
            MediaAnswer entrance_qol  = new MediaAnswer(request.getId(),request.getAttributes(TEMPLATE_VIRTUALVISIT_ENTRANCE_QL_ID),contentIndex);
            if(entrance_qol.size()>0){
            	PageRequest entrance_request = (PageRequest)entrance_qol.get(0);
            	entrance_room    = entrance_request.getId();
            	// The entrance azimuth is the text of property 2 on the entrance page; text that
            	// is not a number makes parseFloat throw NumberFormatException.
            	entrance_azimuth = Float.parseFloat(entrance_request.getTextSlot(TEMPLATE_VIRTUALROOM_ENTRANCE_AZIMUTH_PROP_ID).getText());            	
            }
            
            // A caller's room overrides the entrance, and its azimuth is replaced only when one is
            // also given. For example, entrance e1 at azimuth 45 plus the parameter roomId=r3 with
            // no azimuth gives entry point r3 at 45.0.
            if ( initialRoom_id != null && initialRoom_id.length()>0 ) {
            	//if a room id has been set in calling arguments, 
            	//use it instead of the default one
                entrance_room = initialRoom_id;
                if ( initial_azimuth_str != null && initial_azimuth_str.length()>0 )
                    entrance_azimuth = Float.parseFloat(initial_azimuth_str);
            }
            // The calling PoI is the callingId parameter when it is non-empty, otherwise the from
            // parameter, which may itself be null.
            if ( initialCallingPoI_id != null && initialCallingPoI_id.length()>0 ) {
                virtualVisitCubeActivity.putExtra(INITIAL_CALLING_POI_ID, initialCallingPoI_id);
            }
            else {
                virtualVisitCubeActivity.putExtra(INITIAL_CALLING_POI_ID, entry_nonce);
            }
            
            virtualVisitCubeActivity.putExtra(ENTRY_POINT, entrance_room);
            virtualVisitCubeActivity.putExtra(ENTRANCE_AZIMUTH, entrance_azimuth);
                    
			// Launched with this class's request code, which RequestCodes.next() supplied when the
			// class was initialised.
			_app.launchActivityForResult(virtualVisitCubeActivity, VIRTUALVISIT_CUBE_REQUEST_CODE);
		}
			
		//initial result is the current context
		RenderResult result = new RenderResult(_app.getCurrentContext(),document);
		
		return result;
	}
}
