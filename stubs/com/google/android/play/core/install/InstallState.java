/* Stand-in for Play Core's InstallState (not served here). */
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();
}
