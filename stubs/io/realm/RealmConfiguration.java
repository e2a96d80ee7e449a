// Stand-in for Realm's io.realm.RealmConfiguration (in-memory Realm, see Realm.java): the name picks
// the store; key, schema version, migration and compact-on-launch are accepted, since a store held
// in memory is neither encrypted, migrated nor compacted on launch.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File directory;
    private final String fileName;

    private RealmConfiguration(File directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public static class Builder {
        private final File directory = Realm.defaultDirectory;
        private String fileName = "default.realm";

        public Builder name(String filename) {
            fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName);
        }
    }
}
