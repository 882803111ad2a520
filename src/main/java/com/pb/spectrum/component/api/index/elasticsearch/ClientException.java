package com.pb.spectrum.component.api.index.elasticsearch;

/**
 * Unchecked failure of a call to Elasticsearch.
 */
public class ClientException extends RuntimeException {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
