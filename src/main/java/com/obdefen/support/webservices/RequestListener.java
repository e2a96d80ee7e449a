package com.obdefen.support.webservices;

/**
 * Describes a request's body; its content type is sent as the Content-Type header.
 */
public interface RequestListener {

    String getContentType();
}
