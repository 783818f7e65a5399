/*
 * Reads route details from a PageRequest and PoiSource through PoiFormatter.read, always with 80
 * as its third argument and a field index of 1 for duration, 2 for distance, 4 for title, 6 for
 * description and 7 for start, and turns them into display text or JavaScript snippets for
 * downloading and starting a route. Missing, empty or zero values come back as null, so callers
 * can skip them.
 */
package app.poi.page;

import app.core.api.ApiConstants;
import core.content.page.PageRequest;
import app.core.engine.data.model.PoiFormatter;
import core.content.poi.PoiSource;

/**
 * Scripts de téléchargement et d'accès au parcours.
 * 
 */
public abstract class RouteScripts extends MediaListBuilder {
    
    /**
     * Formater une durée en minutes.
     * 
     * @param  durationMinutes libre
     * @return durée simple au format heures(hours)-minutes, ex: "5h15" = 5 heures 15 minutes.
     */
    public final String formatHoursMinutes(final int durationMinutes){
       // Integer division splits the minutes: 315 gives 5 hours and 15 minutes, so "5h15"; 300
       // gives "5h", because a zero minute part is left out.
       final int hours = durationMinutes / 60;
       final int mn = durationMinutes - hours * 60;
       String label = Integer.toString(hours) + "h";
       if ( mn > 0 ) {
          label += Integer.toString(mn);
       }
       return label;
    }

    /**
     * @param meters distance en mètres
     * @return distance formatée en kilomètres.
     */
    public String formatDistance( final String meters ){
        // Integer.valueOf throws NumberFormatException on non-numeric text; 5250 gives 5 km and
        // 250 m, so "5km250", while 5000 gives "5km".
        final int m = Integer.valueOf(meters);
        final int km = (m / 1000);
        final int mm = (m - km * 1000);
        String label = Integer.toString(km) + "km";
        if ( mm > 0 ) {
           label += Integer.toString(mm);          
        }
        return label;
    }
    
    public String getDistanceText( final PageRequest s, final PoiSource poi ) {
        // A zero distance is treated like an absent one and yields null; non-numeric text makes
        // parseInt throw.
        final String m = PoiFormatter.read(s, poi, 80, 2);
        if ( m != null ) { 
            if ( Integer.parseInt(m) != 0 ) {
                return formatDistance(m);
            }
        }
        return null;
    }
    
    public String buildDownloadScript( final String id, final String routeUrl ) {
        // Defines five global JavaScript functions, concatenated with no separator: four delegate
        // to routesDownloadManager with the route id, and refreshPage reloads getInfoFoi with the
        // current time as TS and ApiConstants.QUERY_SUFFIX appended.
        return new StringBuffer()
                .append("function getDownloadProgressInPercentRouteContent() {")
                    .append("return routesDownloadManager.getDownloadProgressPercent('"+id+"');")    
                        .append("}")
                    .append("function getDownloadProgressInMoRouteContent() {")
                        .append("return routesDownloadManager.getDownloadProgressMega('"+id+"');")    
                            .append("}")
                    .append("function startDownloadRouteContent() {")                    
                        .append("routesDownloadManager.startDownload('"+id+"', '"+routeUrl+"');")
                            .append("}")
                    .append("function isRouteDownloaded() {")
                        .append("return routesDownloadManager.isRouteDownloaded('"+id+"');")
                    .append("}")
                    .append("function refreshPage() {")
                        .append("javascript:jsGo.go('getInfoFoi?id="+id+"&TS="+System.currentTimeMillis()+"&"+ApiConstants.QUERY_SUFFIX+"')")
                   .append("}")
                .toString();
    }
    
    public String getDurationText( final PageRequest s, final PoiSource poi ) {
        // getDurationMinutes returns 0 when the field is absent, so an absent duration and a zero
        // duration both give null here.
        final int durationMinutes = getDurationMinutes(s, poi);            
        return durationMinutes != 0 ?
                formatHoursMinutes(durationMinutes)
                :null;
    }
    
    public final int getDurationMinutes(final PageRequest s, final PoiSource poi) {
        // Non-numeric text makes parseInt throw NumberFormatException.
        String nb = PoiFormatter.read(s, poi, 80, 1); 
        return nb == null ? 0 : Integer.parseInt(nb);
    }

    /**
     * Empty text is treated as absent and returned as null, as in getRouteStart and
     * getRouteDescription.
     */
    public String getRouteTitle( final PageRequest s, final PoiSource poi ) {
        String text = PoiFormatter.read(s, poi, 80, 4);
        return text != null && text.length() != 0 ?
                text
                :null;
    }

    public String buildStartRouteScript( final String id ) {
        // Defines camOut_startRoute, which calls jsGo.go to navigate to selectRoute for this id.
        return new StringBuffer()
                .append("function camOut_startRoute() {")
                   .append("jsGo.go('selectRoute?id="+id+"')")
                   .append( "}" )
             .toString();
    }

    public String getRouteStart( final PageRequest s, final PoiSource poi ) {
        final String url = PoiFormatter.read(s, poi, 80, 7);
        return url != null && url.length() != 0 ?
                url
                :null;
    }

    public String getRouteDescription( final PageRequest s, final PoiSource poi ) {
        final String t = PoiFormatter.read(s, poi, 80, 6);
        return t != null && t.length() != 0 ?
                t
                :null;
    }
}
