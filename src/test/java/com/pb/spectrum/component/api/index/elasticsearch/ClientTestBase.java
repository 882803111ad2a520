package com.pb.spectrum.component.api.index.elasticsearch;

import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.BeforeClass;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts one real Elasticsearch 6.8.9 node for the whole test run, on a free loopback port, with
 * its data and snapshot repositories (path.repo) under target/, and wires a Client to it as
 * Example does.
 */
public abstract class ClientTestBase {

    protected static Client client;
    protected static Path repoPath;

    @BeforeClass
    public static synchronized void startNode() throws IOException {
        if (client != null)
            return;
        Path basePath = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "es-node");
        repoPath = basePath.resolve("repo").toAbsolutePath();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ElasticsearchClusterRunner runner = new ElasticsearchClusterRunner();
        runner.onBuild((number, settings) -> {
            settings.put("http.port", port);
            settings.put("network.host", "127.0.0.1");
            settings.put("path.repo", repoPath.toString());
        }).build(ElasticsearchClusterRunner.newConfigs().basePath(basePath.toString()).numOfNode(1)
                .clusterName("client-test"));
        runner.ensureYellow();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                runner.close();
            } catch (IOException ignored) {
                // the JVM is ending anyway
            }
            runner.clean();
        }));
        client = Example.createClient(new RestClientFactory("http://127.0.0.1:" + port));
    }

    /**
     * Creates an index of two shards and no replica, so a single node serves it.
     */
    protected static void createIndex(String indexName, Map<String, Map<String, Object>> fields) {
        client.createIndex(indexName, new IndexSettings(2, 0, "1s"), fields);
    }

    protected static Map<String, Object> field(String type, Object isIndexed, String analyzer) {
        return map("type", type, "isIndexed", isIndexed, "analyzer", analyzer);
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
