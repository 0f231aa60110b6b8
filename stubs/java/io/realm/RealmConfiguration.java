// Stand-in for Realm Java 0.8x: names the Realm a Realm.getInstance opens, by a path in the app's
// files folder.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;
        private String name = Realm.DEFAULT_REALM_NAME;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * The stores live only as long as the process, and their tables are always made by the
         * current proxies, so no stored schema is ever older: the version and the migration
         * choice change nothing.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, name).getAbsolutePath());
        }
    }
}
