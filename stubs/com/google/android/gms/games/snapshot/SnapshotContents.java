/* Stand-in for Play Games Services v2's SnapshotContents (not served here): the bytes of a saved game. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    boolean writeBytes(byte[] content);

    byte[] readFully() throws IOException;
}
