/*
 * Models the settings block of a create-index request, which Jackson writes as
 * {"settings":{"index":{"number_of_shards":N,"number_of_replicas":M,"refresh_interval":...}}}.
 * IndexApiImpl.createIndex serializes it and keeps the part under "settings". The two-argument
 * constructors leave the refresh interval null, and NON_NULL then omits that key.
 */
package com.pb.spectrum.component.api.index.elasticsearch.index;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName
public class IndexSettings {
    @JsonProperty("settings")
    private Settings settings;

    public IndexSettings(int shards, int replicas) {
        this.settings = new Settings(shards, replicas);
    }

    public IndexSettings(int shards, int replicas, String refreshInterval) {
        this.settings = new Settings(shards, replicas, refreshInterval);
    }

    @JsonTypeName
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class Settings {
        @JsonProperty("index")
        private Index index;

        public Settings(int shards, int replicas) {
            this.index = new Index(shards, replicas);
        }

        public Settings(int shards, int replicas, String refreshInterval) {
            this.index = new Index(shards, replicas, refreshInterval);
        }

        @JsonTypeName
        @JsonInclude(JsonInclude.Include.NON_NULL)
        class Index {
            /**
             * Shards and replicas are ints, so NON_NULL never drops them and they are always
             * written, 0 included.
             */
            @JsonProperty("number_of_shards")
            private int shards;
            @JsonProperty("number_of_replicas")
            private int replicas;
            @JsonProperty("refresh_interval")
            private String refreshInterval;

            public Index(int shards, int replicas) {
                this.shards = shards;
                this.replicas = replicas;
            }

            public Index(int shards, int replicas, String refreshInterval) {
                this.shards = shards;
                this.replicas = replicas;
                this.refreshInterval = refreshInterval;
            }
        }
    }
}
