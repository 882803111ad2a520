package com.pb.spectrum.api.index;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;

/**
 * Gives the low-level REST client for the Elasticsearch URL it was made with, such as
 * http://localhost:9200. The client is built on the first call and the same one is handed out
 * after that; closing it is the caller's.
 */
public class RestClientFactory {

    private final String url;
    private RestClient client;

    public RestClientFactory(String url) {
        this.url = url;
    }

    public synchronized RestClient getClient() throws RestClientException {
        if (client == null) {
            try {
                client = RestClient.builder(HttpHost.create(url)).build();
            } catch (IllegalArgumentException e) {
                throw new RestClientException("Invalid Elasticsearch URL: " + url, e);
            }
        }
        return client;
    }
}
