// Stand-in for the slideshow image sizes: the pixel size of an archive's first image, read from its header by BitmapFactory.
package app.core.engine.context.image;

import android.graphics.BitmapFactory;

import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.archive.param.ListParameter;

import java.io.File;
import java.util.Iterator;

public class ImageSizes {

	/** {width, height} of the first "imageFlash" image (a path under the archive's folder); {0, 0} when unreadable. */
	public static int[] getSizes(ArchiveFile archive) {
		Object images = archive.getParameter("imageFlash");
		if (!(images instanceof ListParameter))
			return new int[] { 0, 0 };
		Iterator it = ((ListParameter) images).iterator();
		if (!it.hasNext())
			return new int[] { 0, 0 };
		File image = new File(archive.getFile().getParentFile(), (String) it.next());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), bounds);
		if (bounds.outWidth > 0 && bounds.outHeight > 0)
			return new int[] { bounds.outWidth, bounds.outHeight };
		return new int[] { 0, 0 };
	}
}
