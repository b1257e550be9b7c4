/* Stand-in for Play Games Services v2's Snapshot (not served here): a saved game. */
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
