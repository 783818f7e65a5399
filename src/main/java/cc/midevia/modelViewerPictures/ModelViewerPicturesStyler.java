/*
 * Turns a page request into an Android Intent for the model viewer activity and launches that
 * activity for a result. The host supplies an IModelViewerPicturesClassProvider, which gives both
 * the player (used as the Intent's context and launcher) and the activity class to start. The two
 * template ids pick the page slots that hold the zip file and the JSON text. The string constants
 * are extra keys that OFActivity in this package reads back by the same names, so a key renamed
 * here must also be renamed there.
 */
package cc.midevia.modelViewerPictures;

import android.content.Intent;

import core.content.AppContext;
import core.content.ContentKeys;
import app.core.document.Document;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import sdk.engine.core.request.RequestCodes;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import core.engine.scripts.ScriptBuilder;
import core.scripts.SettingsKey;
import core.style.BodyStyleProvider;

import com.briravio.android.APlayerSDK26;

public class ModelViewerPicturesStyler implements ContextTypes {
	/**
	 * getPlayer is called once, in the constructor, while getModelViewerPicturesClass is called
	 * again on every style call.
	 */
	public static interface IModelViewerPicturesClassProvider {
		public APlayerSDK26 getPlayer();
		
		
		public Class<?>getModelViewerPicturesClass();	
	}
	
	
	//TODO:factorize these ids
	public static final String ID                                 = "id";
	public static final String TITLE                              = "title";	
	public static final String JSON                               = "json";
	public static final String PARAMETERS_JSON                    = "modelViewerParameters.json";
	public static final String FONT_SIZE                          = "fontSize";	
	public static final String BASE_DIR                           = "baseDir";
	public static final String NC_DIR                             = "ncDir";
	public static final String LF_DIR                             = "lfDir";	
	public static final String CACHE_DIR                          = "cacheDir";
	public static final String LANGUAGE                           = "language";
	public static final String SLIDER_TOP                         = "slider.top.default";
	public static final String SLIDER_BOTTOM                      = "slider.bottom.default";
	public static final String BACK                               = "modelviewer.back";
	public static final int MODEL_VIEWER_PICTURES_REQUEST_CODE    = RequestCodes.next();
	
	private APlayerSDK26 _app = null;
	private IModelViewerPicturesClassProvider _mvpClassProvider   = null;
	/**
	 * Slot ids in the page template: the first names the slot whose file name gives the cache
	 * directory, and the second names the text slot whose content is sent as the JSON extra.
	 */
	private int _TEMPLATE_MODEL_VIEWER_PICTURES_ZIP_ID;
	private int _TEMPLATE_MODEL_VIEWER_PICTURES_JSON_ID;
	
	
	public ModelViewerPicturesStyler(IModelViewerPicturesClassProvider classProvider,int TEMPLATE_MODEL_VIEWER_PICTURES_ZIP_ID, int TEMPLATE_MODEL_VIEWER_PICTURES_JSON_ID) {
		_app                                    = classProvider.getPlayer();
		_mvpClassProvider                       = classProvider;
		
		_TEMPLATE_MODEL_VIEWER_PICTURES_ZIP_ID  = TEMPLATE_MODEL_VIEWER_PICTURES_ZIP_ID;
		_TEMPLATE_MODEL_VIEWER_PICTURES_JSON_ID = TEMPLATE_MODEL_VIEWER_PICTURES_JSON_ID;
	}
	
	
	/**
	 * Takes the context, app context, resource loader, body style provider and script builder from
	 * the input; the casts assume these values have those types. The Intent is built and launched
	 * only for a non-null document, but a result made of the current context and the document is
	 * always returned.
	 */
	@Override
	public PageResult style(Document document, RenderInput input) {
		RequestContext context         = (RequestContext)input;
		AppContext app                 = context.get(AppContext.class);
		ResourceLoader resourceLoader  = (ResourceLoader)app.get(ContentKeys.RESOURCE_LOADER);
		BodyStyleProvider bodyProvider = context.get(BodyStyleProvider.class);
		ScriptBuilder scriptBuilder    = (ScriptBuilder)app.get(SettingsKey.SCRIPT_BUILDER);
		
		PageRequest request = (PageRequest)document;
		if (request != null) {
			//start the activity
			Intent modelViewerPicturesActivity = new Intent(_app,_mvpClassProvider.getModelViewerPicturesClass());			
			// Directory extras are built from the player's root directory: with root /r and
			// resource loader id abc, the three values are /r, /r/NC and /r/lf/abc/.
			modelViewerPicturesActivity.putExtra(BASE_DIR,_app.getPaths().getRootDir());
			modelViewerPicturesActivity.putExtra(NC_DIR,_app.getPaths().getRootDir()+"/NC");
			modelViewerPicturesActivity.putExtra(LF_DIR,_app.getPaths().getRootDir()+"/lf/"+resourceLoader.getId()+"/");			
			// With cache root /c and zip file name pictures.zip, the cache directory sent is
			// /c/pictures/; a file name shorter than four characters makes substring throw.
			FragmentSlot modelViewerPicturesZip = request.getSlot(_TEMPLATE_MODEL_VIEWER_PICTURES_ZIP_ID);
			// cache directory is named after the zip file, without its 4-character extension
			modelViewerPicturesActivity.putExtra(CACHE_DIR,scriptBuilder.getCacheRoot()+"/"+modelViewerPicturesZip.getFileName().substring(0, modelViewerPicturesZip.getFileName().length()-4)+"/");
			modelViewerPicturesActivity.putExtra(LANGUAGE,I18n.getLanguage());
			//inject font size
			String fontSizeClass = "fontSize_M";	
			if (bodyProvider != null) {
				fontSizeClass = bodyProvider.getBodyClass();
			}
			modelViewerPicturesActivity.putExtra(FONT_SIZE,fontSizeClass);
			
			//insert JSON                  
			modelViewerPicturesActivity.putExtra(JSON,request.getTextSlot(_TEMPLATE_MODEL_VIEWER_PICTURES_JSON_ID).getText());			
			// The key doubles as the file name: the file is read through the resource loader, and
			// its contents are sent under that same name.
			modelViewerPicturesActivity.putExtra(PARAMETERS_JSON,resourceLoader.readFile(PARAMETERS_JSON));
			modelViewerPicturesActivity.putExtra(ID,request.getId());
			modelViewerPicturesActivity.putExtra(TITLE,request.getTitle());
			
			//translations
			modelViewerPicturesActivity.putExtra(SLIDER_TOP,I18n.getString(SLIDER_TOP));
			modelViewerPicturesActivity.putExtra(SLIDER_BOTTOM,I18n.getString(SLIDER_BOTTOM));
			modelViewerPicturesActivity.putExtra(BACK,I18n.getString(BACK));
			// Each style call with a non-null document launches the viewer once, always with this
			// class's request code.
			_app.launchActivityForResult(modelViewerPicturesActivity, MODEL_VIEWER_PICTURES_REQUEST_CODE);
		}
		
		//initial result is the current context
		RenderResult result = new RenderResult(_app.getCurrentContext(),document);
		
		return result;
	}
}
