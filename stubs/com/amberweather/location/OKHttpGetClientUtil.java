/*
 * Stand-in for the maker's location library (com.amberweather.location), which no registry
 * serves: a plain GET through OkHttp, by way of the tools library's HttpManager, so that the
 * weatherdata.server setting applies to it too.
 */
package com.amberweather.location;

import com.renrafen.lib.tools.net.HttpManager;

public class OKHttpGetClientUtil {

    /**
     * The response body, or "" when the request fails.
     */
    public static String getDataStringFromUrl(String url) {
        String body = HttpManager.getInstance(null).getSyncString(null, url, null);
        return body == null ? "" : body;
    }
}
