// Stand-in for the API constants: the query fragment added to "replay" links (getInfoFoi?id=..&<QUERY_SUFFIX>).
package app.core.api;

public class ApiConstants {
	public static final String QUERY_SUFFIX = "replay=1";
}
