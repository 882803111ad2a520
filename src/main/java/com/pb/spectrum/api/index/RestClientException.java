package com.pb.spectrum.api.index;

/**
 * Thrown when RestClientFactory cannot give a client for its URL.
 */
public class RestClientException extends Exception {

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
