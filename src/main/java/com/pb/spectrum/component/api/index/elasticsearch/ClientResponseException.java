package com.pb.spectrum.component.api.index.elasticsearch;

import org.elasticsearch.client.ResponseException;

/**
 * The server answered with an error status. The message carries the status line and the body,
 * and the cause keeps the whole Response.
 */
public class ClientResponseException extends ClientException {

    public ClientResponseException(ResponseException cause) {
        super(cause);
    }
}
