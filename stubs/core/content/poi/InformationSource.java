// Stand-in for the information source of a page request: the page the request came from, if any.
package core.content.poi;

public class InformationSource {
}
