// Stand-in for the content URL builder: media file names of the pages resolve under the data folder's NC/.
package core.content.links;

public class ContentUrlBuilder implements UrlBuilder {
	public static final String MEDIA_FOLDER = "NC/";

	public String build(String path, boolean flag) {
		if (path == null || path.length() == 0)
			return null;
		String p = path;
		while (p.startsWith("/"))
			p = p.substring(1);
		if (!p.startsWith(MEDIA_FOLDER) && p.indexOf(':') < 0)
			p = MEDIA_FOLDER + p;
		return flag ? p : "/" + p;
	}
}
