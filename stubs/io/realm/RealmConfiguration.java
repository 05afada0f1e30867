// Stand-in for Realm (io.realm.RealmConfiguration): which file a Realm opens (default.realm in the
// app's files dir), its schema version and its migration.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmFile;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        // The file name here is always default.realm, while Realm's own builder can set another
        // through name(), which this stub lacks.
        this.realmFile = new File(builder.folder, DEFAULT_REALM_NAME);
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        return realmFile.getAbsolutePath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {

        private final File folder;
        private long schemaVersion = 0;
        private RealmMigration migration;

        public Builder(Context context) {
            this.folder = context.getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
