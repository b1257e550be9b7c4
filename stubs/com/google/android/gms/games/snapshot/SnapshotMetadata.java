/* Stand-in for Play Games Services v2's SnapshotMetadata (not served here); the app reads nothing from it. */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
