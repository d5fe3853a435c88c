package com.jalvirix.delhaize.common.cache.db;

/**
 * One cached request row of RequestsDatabaseHelper: url, eTag, expiry timestamp (maxAge, in
 * milliseconds), locale, payload and request type.
 */
public class RequestMeta {

    private final int id;
    private final String url;
    private final String eTag;
    private final long maxAge;
    private final String locale;
    private final String data;
    private final String requestType;

    public RequestMeta(int id, String url, String eTag, long maxAge, String locale, String data, String requestType) {
        this.id = id;
        this.url = url;
        this.eTag = eTag;
        this.maxAge = maxAge;
        this.locale = locale;
        this.data = data;
        this.requestType = requestType;
    }

    /**
     * A request known only by its url: no eTag, no payload, and already expired.
     */
    public RequestMeta(String url) {
        this(-1, url, null, -1, null, null, null);
    }

    public String getData() {
        return data;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public String geteTag() {
        return eTag;
    }
}
