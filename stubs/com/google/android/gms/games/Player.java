/* Stand-in for Play Games Services v2's Player (not served here). */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getDisplayName();

    Uri getIconImageUri();
}
