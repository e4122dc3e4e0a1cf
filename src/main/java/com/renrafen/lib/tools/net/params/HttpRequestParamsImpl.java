/*
 * Collects query parameters in insertion order, turning each value into text with String.valueOf,
 * so null becomes "null". Putting a key again replaces its value but keeps its original place.
 */
package com.renrafen.lib.tools.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestParamsImpl implements IHttpRequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    @Override
    public IHttpRequestParams put(String key, Object value) {
        mParams.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }
}
