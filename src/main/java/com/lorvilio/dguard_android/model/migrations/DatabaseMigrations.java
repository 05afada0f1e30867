/*
 * Upgrades the stored Realm schema one version at a time. Version 0 gains the required url and
 * digest strings on Camera. Version 1 gains an optional stream_rtsp string on Camera and an int
 * porta_rtsp on Servidor. Each step checks hasField first, so a field already present is not added
 * again.
 */
package com.lorvilio.dguard_android.model.migrations;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Migracoes do Database
 */
public class DatabaseMigrations implements RealmMigration {

    private static final String FIELD_CAMERA_URL = "url";
    private static final String FIELD_CAMERA_DIGEST = "digest";
    private static final String FIELD_CAMERA_STREAM_RTSP = "stream_rtsp";
    private static final String FIELD_SERVER_PORT_RTSP = "porta_rtsp";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // 0 -> 1
        if (oldVersion == 0) {

            if (!schema.get("Camera").hasField(FIELD_CAMERA_URL)) {
                schema.get("Camera")
                        .addField(FIELD_CAMERA_URL,   String.class).setRequired(FIELD_CAMERA_URL, true)
                        .addField(FIELD_CAMERA_DIGEST,   String.class).setRequired(FIELD_CAMERA_DIGEST, true);
            }
            // Advancing oldVersion lets a version-0 database continue into the 1 -> 2 block within
            // the same call, so the path is 0 -> 1 -> 2.
            oldVersion++;
        }

        // 1 -> 2
        if (oldVersion == 1) {

            // Only Camera's stream_rtsp is checked, yet that check also decides whether the
            // Servidor port is added.
            if (!schema.get("Camera").hasField(FIELD_CAMERA_STREAM_RTSP)) {
                schema.get("Camera")
                        .addField(FIELD_CAMERA_STREAM_RTSP,   String.class);

                schema.get("Servidor")
                        .addField(FIELD_SERVER_PORT_RTSP,   int.class);
            }
        }
    }

    /**
     * Every DatabaseMigrations instance has the same hash code, so two configurations built with
     * separate instances hash alike.
     */
    @Override
    public int hashCode() {
        return DatabaseMigrations.class.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any DatabaseMigrations instance equals any other, which matches the shared hashCode
        // above.
        if (o == null) {
            return false;
        } else {
            return (o instanceof DatabaseMigrations);
        }
    }
}
