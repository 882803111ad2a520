/*
 * Covers the client's snapshot handling: it registers one filesystem repository per class, then
 * takes, lists, reads and deletes snapshots and restores a deleted index from one. Snapshot and
 * restore calls return before the work is done, so the tests poll status through await before
 * asserting. All tests share the single repository under the base class's repository path.
 */
package com.pb.spectrum.component.api.index.elasticsearch;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SnapshotJobsTest extends ClientTestBase {

    private static final String REPO = "backups";
    private static String location;

    @BeforeClass
    public static void createRepository() {
        // The repository directory lies under repoPath, and the same string is later compared with
        // getRepositoryPath.
        location = repoPath.resolve(REPO).toString();
        client.createSnapshotRepo(REPO, location, "fs");
    }

    /**
     * Snapshots and restores run in the background after the call returns.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, 100 ms apart, for about 30 seconds in total. It then checks
        // once more so that a timeout fails the test rather than passing silently.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private static void snapshot(String snapshotName, String indexName) throws InterruptedException {
        client.createSnapshot(REPO, snapshotName, indexName, false);
        // A snapshot counts as finished only once its state reads "SUCCESS"; the reads and
        // restores that follow depend on that.
        await(() -> "SUCCESS".equals(client.getSnapshot(REPO, snapshotName).get("state")));
    }

    @Test
    public void repositoryExistsWithItsPath() {
        assertTrue(client.repoExists(REPO));
        assertFalse(client.repoExists("unknown"));
        assertEquals(location, client.getRepositoryPath(REPO));
        // For an unknown repository both lookups answer false or null instead of throwing.
        assertNull(client.getRepositoryPath("unknown"));
    }

    @Test
    public void snapshotsAreTakenListedReadAndDeleted() throws InterruptedException {
        createIndex("kept", Collections.singletonMap("name", field("text", null, null)));
        snapshot("first", "kept");

        Map first = client.getSnapshot(REPO, "first");
        assertEquals(Collections.singletonList("kept"), first.get("indices"));
        assertTrue(client.getSnapshots(REPO).stream().anyMatch(snapshot -> "first".equals(snapshot.get("snapshot"))));
        // getSnapshot returns null for a name never taken, and also returns null after deletion,
        // as checked below.
        assertNull(client.getSnapshot(REPO, "never-taken"));

        client.deleteSnapshot(REPO, "first");
        assertNull(client.getSnapshot(REPO, "first"));
    }

    @Test
    public void restoreBringsBackDeletedIndex() throws InterruptedException {
        createIndex("restored", Collections.singletonMap("name", field("text", null, null)));
        client.persist("restored", "_doc", 1, map("name", "Ann"), true);
        snapshot("before-delete", "restored");
        // Deleting the index first means the document read at the end can only come from the
        // snapshot.
        client.deleteIndex("restored");

        client.restoreSnapshot(REPO, "before-delete", "restored", false);
        // The restore status has no entry for the index until recovery begins, so a null keeps the
        // loop waiting. The restore counts as done when every shard reports type "SNAPSHOT" and
        // stage "DONE".
        await(() -> {
            Map restored = (Map) client.getRestoreStatus().get("restored");
            return restored != null && ((List<Map>) restored.get("shards")).stream()
                    .allMatch(shard -> "SNAPSHOT".equals(shard.get("type")) && "DONE".equals(shard.get("stage")));
        });
        // Reading document "1" confirms that the stored data came back, not just an empty index.
        assertEquals(map("name", "Ann"), client.getDocument("restored", "1"));
    }
}
