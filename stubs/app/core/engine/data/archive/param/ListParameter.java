// Stand-in for a list parameter of a slideshow archive (image paths).
package app.core.engine.data.archive.param;

import java.util.Iterator;

public interface ListParameter {
	int size();

	Iterator iterator();
}
