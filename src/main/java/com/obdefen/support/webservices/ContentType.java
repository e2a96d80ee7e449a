package com.obdefen.support.webservices;

/**
 * Body types of the app's requests. EMPTY sends an empty Content-Type, so the connection adds
 * none of its own.
 */
public enum ContentType implements RequestListener {
    JSON("application/json"),
    EMPTY("");

    private final String contentType;

    ContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
