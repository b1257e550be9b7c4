/*
 * Supplies the Application, its Context, the Room database and the SharedPrefsSettings that
 * DaggerAppComponent's factories ask for.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.crossword.LevelCatalog;
import app.crossword.SharedPrefsSettings;

import billing.RemoteConfig;

import com.belmelor.android.crossword.db.CrossDatabase;

public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public CrossDatabase provideCrossDatabase() {
        // Each call builds a new database on the file app_data.db; a single instance per component
        // comes only from the DoubleCheck wrapper around CrossDatabaseFactory.
        RoomDatabase.Builder<CrossDatabase> builder = Room.databaseBuilder(application, CrossDatabase.class, "app_data.db");
        // Migrations must be registered before build(), because build() fixes the builder's
        // configuration.
        LevelCatalog.addMigrations(builder);
        return builder.build();
    }

    public SharedPrefsSettings provideDataManager(RemoteConfig remoteConfig) {
        return new SharedPrefsSettings(application, remoteConfig);
    }
}
