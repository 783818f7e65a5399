/*
 * Picture model viewer activity for this app, set to component id 167.
 */
package com.briravio.digneDLEN;

public final class ModelViewerPicturesOFActivity extends
		cc.midevia.modelViewerPictures.OFActivity {
	@Override
	public int getOFXCPPComponentId(){
		return 167; 
	}
}
