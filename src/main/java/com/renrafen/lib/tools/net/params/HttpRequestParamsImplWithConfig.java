/*
 * Carries three timeouts alongside the parameters. HttpManager applies each one only when it is
 * above zero.
 */
package com.renrafen.lib.tools.net.params;

/**
 * Parameters with the request's timeouts in milliseconds; 0 keeps the client's default.
 */
public class HttpRequestParamsImplWithConfig extends HttpRequestParamsImpl {

    private final long connectTimeout;
    private final long writeTimeout;
    private final long readTimeout;

    /**
     * The order is connect, write, read: (5000, 0, 10000) changes the connect and read timeouts
     * and leaves the write timeout at the client's default.
     */
    public HttpRequestParamsImplWithConfig(long connectTimeout, long writeTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}
