// Stand-in for the text transformer: turns a media URL into a readable title (file name, no extension, '_' as space).
package app.core.common.text;

public class TextTransformer {

	public String transform(String s) {
		if (s == null)
			return null;
		String name = s.substring(s.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot > 0 ? name.substring(0, dot) : name).replace('_', ' ');
	}
}
