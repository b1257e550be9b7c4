/*
 * Dagger factory whose get() calls AppModule.provideCrossDatabase, so every call starts a new
 * database builder; DaggerAppComponent wraps it in DoubleCheck so only one database is built per
 * component. A null result throws NullPointerException.
 */
package app.di;

import com.belmelor.android.crossword.db.CrossDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CrossDatabaseFactory implements Factory<CrossDatabase> {
  private final AppModule module;

  public CrossDatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CrossDatabase get() {
    return provideCrossDatabase(module);
  }

  public static CrossDatabaseFactory create(AppModule module) {
    return new CrossDatabaseFactory(module);
  }

  public static CrossDatabase provideCrossDatabase(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCrossDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
