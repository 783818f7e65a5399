/*
 * Virtual visit cube activity for this app, set to component id 153.
 */
package com.briravio.digneDLEN;

public final class VirtualVisitCubeOFActivity extends
		cc.midevia.virtualVisitCube.OFActivity {
	@Override
	public int getOFXCPPComponentId(){
		return 153; 
	}
}
