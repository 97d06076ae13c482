/*
 * Holds one HTTP exchange as a row whose twelve fields are set once in the constructor and only
 * read afterwards through getters. The numeric fields use wrapper types, so any of them may be
 * null, and the filter treats a null value as failing every comparison. Because equals comes from
 * Object, two rows with identical fields still count as different rows in lists and lookups.
 */
package com.ixnolia.swing.requesttable.data;

/**
 * One HTTP request and its response as a table row. Hosts use it as it is or extend it; rows are
 * told apart by identity, so equals is not overridden.
 */
public class SimpleRequestRowObject {
    private final Integer id;
    private final String url;
    private final String method;
    private final Integer status;
    private final String contentType;
    private final Integer contentLength;
    private final String title;
    private final String location;
    private final String server;
    private final Long responseTime;
    /**
     * Both arrays are kept by reference, so a caller that writes into an array after construction
     * changes what this row reports.
     */
    private final byte[] rawRequest;
    private final byte[] rawResponse;

    public SimpleRequestRowObject(Integer id, String url, String method, Integer status, String contentType,
                                  Integer contentLength, String title, String location, String server,
                                  Long responseTime, byte[] rawRequest, byte[] rawResponse) {
        this.id = id;
        this.url = url;
        this.method = method;
        this.status = status;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.title = title;
        this.location = location;
        this.server = server;
        this.responseTime = responseTime;
        this.rawRequest = rawRequest;
        this.rawResponse = rawResponse;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Integer getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public Integer getContentLength() {
        return contentLength;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getServer() {
        return server;
    }

    public Long getResponseTime() {
        return responseTime;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it alters the row.
     */
    public byte[] getRawRequest() {
        return rawRequest;
    }

    public byte[] getRawResponse() {
        return rawResponse;
    }
}
