// Stand-in for the slideshow image sizes: the pixel size of an archive's first image, read from its PNG/JPEG header.
package app.core.engine.context.image;

import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.archive.param.ListParameter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
		try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
			int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
			if (b0 == 0x89 && b1 == 'P') {
				in.skipBytes(14);
				return new int[] { in.readInt(), in.readInt() };
			}
			if (b0 == 0xFF && b1 == 0xD8) {
				while (true) {
					int m;
					while ((m = in.readUnsignedByte()) != 0xFF)
						;
					while ((m = in.readUnsignedByte()) == 0xFF)
						;
					int len = in.readUnsignedShort();
					if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
						in.skipBytes(1);
						int h = in.readUnsignedShort();
						return new int[] { in.readUnsignedShort(), h };
					}
					in.skipBytes(len - 2);
				}
			}
		} catch (IOException e) {
			// missing or truncated image
		}
		return new int[] { 0, 0 };
	}
}
