/*
 * Holds the two keys under which RoutesHelper publishes the route loader: a generated string key
 * and an app context key.
 */
package app.routes;

import core.content.AppContext;

public interface ServiceKeys {

    /**
     * Generated once, when the interface is initialized.
     */
    public  final String routeLoaderKey = core.content.ids.KeyGenerator.newKey() ;

    public  final  AppContext.ParserHelper routeLoaderAppKey = new AppContext.ParserHelper();
}
