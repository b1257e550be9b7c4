/* Stand-in for Play Games Services v2's SnapshotMetadataChange (not served here): the app commits no metadata change. */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadataChange {

    final class Builder {
        public Builder() {
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange() {
            };
        }
    }
}
