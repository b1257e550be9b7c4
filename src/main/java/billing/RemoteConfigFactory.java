/*
 * Each get() builds a new RemoteConfig. Every instance returns the same constants, so the
 * instances are interchangeable.
 */
package billing;

import dagger.internal.Factory;

public final class RemoteConfigFactory implements Factory<RemoteConfig> {
  @Override
  public RemoteConfig get() {
    return new RemoteConfig();
  }

  public static RemoteConfigFactory create() {
    return new RemoteConfigFactory();
  }
}
