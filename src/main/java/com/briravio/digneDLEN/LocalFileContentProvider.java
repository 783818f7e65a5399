/*
 * Content provider whose root path is the Player's local file root.
 */
package com.briravio.digneDLEN;

import com.briravio.android.ALocalFileContentProvider;

public class LocalFileContentProvider extends ALocalFileContentProvider {
	@Override
	public String getRootPath() {
		return Player.getLocalFileRoot();
	}	
}
