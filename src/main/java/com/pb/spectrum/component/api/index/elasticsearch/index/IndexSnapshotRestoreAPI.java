/*
 * Declares snapshot calls: register a repository under a shared path and type, check it or read
 * its path, then create, list, read, delete and restore snapshots of an index held in that named
 * repository, and read restore progress.
 */
package com.pb.spectrum.component.api.index.elasticsearch.index;

import java.util.List;
import java.util.Map;

public interface IndexSnapshotRestoreAPI {

    void createSnapshotRepo(String repoName, String sharedPath, String repoType);

    boolean repoExists(String repoName);

    String getRepositoryPath(String repoName);

    void createSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState);

    List<Map> getSnapshots(String repoName);

    Map getSnapshot(String repoName, String snapshotName);

    void deleteSnapshot(String repoName, String snapshotName);

    void restoreSnapshot(String repoName, String snapshotName, String indexName, boolean includeGlobalState);

    Map getRestoreStatus();
}
