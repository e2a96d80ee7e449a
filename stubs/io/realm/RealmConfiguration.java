// Stand-in for Realm's io.realm.RealmConfiguration (in-memory Realm, see Realm.java): the name picks
// the store; key, schema version, migration and compact-on-launch are accepted and kept.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File directory;
    private final String fileName;
    private final byte[] key;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final CompactOnLaunchCallback compactOnLaunch;

    private RealmConfiguration(Builder b) {
        directory = b.directory;
        fileName = b.fileName;
        key = b.key;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
        compactOnLaunch = b.compactOnLaunch;
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public static class Builder {
        private File directory = Realm.defaultDirectory;
        private String fileName = "default.realm";
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;
        private CompactOnLaunchCallback compactOnLaunch;

        public Builder name(String filename) {
            fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            this.key = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            this.compactOnLaunch = compactOnLaunch;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
