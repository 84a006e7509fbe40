/*
 * Builds the web-service URLs the app calls, all rooted at one base host that a system property
 * can replace. buildUrlByType reads the user's rights and session id from AppSettings and picks
 * the free or the public cadastre map service. It then hands the path segments to buildUrl, which
 * prefixes the base URL and joins the segments with slashes.
 */
package lv.lanribex.mobile.helpers;

import lv.lanribex.mobile.UrlSettings;
import lv.lanribex.mobile.UrlSettings.QueryType;
import lv.lanribex.mobile.storage.AppSettings;

public class UrlHelper {

    /**
     * Every absolute URL below must start with exactly this prefix, because onServer cuts off
     * BASE_URL.length() characters and keeps only the path.
     */
    private static final String BASE_URL = "https://www.lanribex.lv";

    /**
     * This path is relative and gets the host only through buildUrl with appServer true; its
     * leading slash separates it from the host.
     */
    private static final String WS_PATH = "/mob-auth/service";

    private static final String VZD_GIS_NEW = "https://www.lanribex.lv/mob/service/";

    private static final String ADVANCED_SEARCH_URL = "https://www.lanribex.lv/mob/service/search/advanced/";

    private static final String GIS_DOWNLOAD_URL = "https://www.lanribex.lv/mob/service/download";

    /**
     * The system property "lanribex.server" (e.g. "http://127.0.0.1:8080") points every URL at
     * another server, keeping its path; unset, the URLs stay as written.
     */
    private static String onServer(String url){
        String server = System.getProperty("lanribex.server");
        return server == null ? url : server + url.substring(BASE_URL.length());
    }

    public static String getWsPath(){
        return UrlHelper.WS_PATH;
    }

    public static String getBaseUrl(){
        return onServer(UrlHelper.BASE_URL);
    }

    public static String getVzdGisUrl(){
        return onServer(UrlHelper.VZD_GIS_NEW);
    }

    public static String getAdvancedSearchUrl(){
        return onServer(UrlHelper.ADVANCED_SEARCH_URL);
    }

    public static String getGisDownloadUrl(){
        return onServer(UrlHelper.GIS_DOWNLOAD_URL);
    }

    public static String buildUrlByType(WS ws){
        return buildUrlByType(ws, 0);
    }

    /**
     * level indexes UrlSettings.BUILDING or BUILDING_AUTH and is read only for BuildingLayerQuery;
     * the one-argument overload passes 0.
     */
    public static String buildUrlByType(WS ws, int level){
        boolean isServiceFree = Utils.isServiceFree(AppSettings.getInstance().getRights(), RightsHelper.SERVICE_CADSTRS_DATA);

        String cadastreService = "service_cadastre";
        if (!isServiceFree) cadastreService = "service_public_cadastre";

        String url = null;

        switch (ws){
            case IdentifyParcelQuery:
            case IdentifyQuery:
                // The result is, for example, base + "/mob-auth/service/lv/" + session id +
                // "/service_cadastre/MapServer/" + the identify type.
                url = buildUrl(true, UrlHelper.getWsPath(), "lv", AppSettings.getInstance().getSessionId(), cadastreService + "/" + "MapServer" +"/"+ QueryType.IDENTIFY.getType());
                break;
            case ObjectQuery:
            case ParcelLayerQuery:
                // A free service requests OBJECT_AUTH on service_cadastre; otherwise the request
                // is OBJECT on service_public_cadastre.
                url = buildUrl(true, UrlHelper.getWsPath(), "lv", AppSettings.getInstance().getSessionId(), cadastreService + "/" + "MapServer" +"/"+ (isServiceFree ? QueryType.OBJECT_AUTH.getType() : QueryType.OBJECT.getType()));
                break;
            case BuildingLayerQuery:
                url = buildUrl(true, UrlHelper.getWsPath(), "lv", AppSettings.getInstance().getSessionId(), cadastreService + "/" + "MapServer" +"/"+ (isServiceFree ? UrlSettings.BUILDING_AUTH[level] : UrlSettings.BUILDING[level]));
                break;
        }

        return url;
    }

    /**
     * No slash is added between the base URL and the first segment, or after the last segment. So
     * buildUrl(false, "a", "b") yields "a/b", and with no segments the result is just the base
     * URL, or "".
     */
    public static String buildUrl(boolean appServer, String ... segments){

        StringBuilder stringBuilder = new StringBuilder();

        if (appServer){
            stringBuilder.append(UrlHelper.getBaseUrl());
        }

        if (segments.length > 0){
            for (int i = 0; i < segments.length; i++){
                stringBuilder.append(segments[i]);
                if (i < (segments.length -1) ){
                    stringBuilder.append("/");
                }
            }
        }
        return stringBuilder.toString();
    }

    public static enum WS{
        IdentifyParcelQuery, IdentifyQuery, BuildingLayerQuery, ParcelLayerQuery, ObjectQuery
    }

}
