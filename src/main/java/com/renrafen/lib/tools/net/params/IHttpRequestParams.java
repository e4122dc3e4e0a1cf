package com.renrafen.lib.tools.net.params;

import java.util.Map;

/**
 * The query parameters of a request, in the order they were put.
 */
public interface IHttpRequestParams {

    IHttpRequestParams put(String key, Object value);

    Map<String, String> getParams();
}
