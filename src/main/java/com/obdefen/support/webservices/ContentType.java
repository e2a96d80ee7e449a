package com.obdefen.support.webservices;

/**
 * Body types of the app's requests. EMPTY sends no Content-Type header.
 */
public enum ContentType implements RequestListener {
    JSON("application/json"),
    EMPTY(null);

    private final String contentType;

    ContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
