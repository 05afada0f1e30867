/*
 * Robolectric tests of opening the Realm store. The first test writes an old file by hand through
 * Realm's internal ImplicitTransaction, with version 0 tables for Servidor and Camera. It then
 * opens the file through DatabaseManager and checks that the old values survive and that the
 * fields that file lacks get their defaults. The second test reads the ServidorProperties of a
 * server id without opening any Realm of its own, and checks that they remain readable with their
 * default values. tearDown resets TestApp after each test.
 */
package com.lorvilio.dguard_android.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvilio.dguard_android.TestApp;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmFieldType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

@RunWith(RobolectricTestRunner.class)
public class StoreMigrationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** A file of schema version 0 (no Camera url/digest/stream_rtsp, no Servidor porta_rtsp) opens migrated. */
    @Test
    public void versionZeroFileIsMigrated() {
        // The file is written at the default configuration's path; the test relies on
        // DatabaseManager opening that same file.
        ImplicitTransaction old = new ImplicitTransaction(new RealmConfiguration.Builder(context).build().getPath());
        old.beginWrite();
        // Realm keeps each model class in a table named "class_" followed by the class name.
        Table servidor = old.getTable("class_Servidor");
        for (String campo : new String[]{"cod_servidor", "id", "enderecoIp", "login", "nome", "senha", "sistemaOem", "host"}) {
            // Each column is created as not nullable, as the last argument says.
            servidor.addColumn(RealmFieldType.STRING, campo, false);
        }
        servidor.addColumn(RealmFieldType.INTEGER, "porta", false);
        servidor.addColumn(RealmFieldType.BOOLEAN, "redirecionador", false);
        long row = servidor.addEmptyRow();
        servidor.setValue(servidor.getColumnIndex("id"), row, "s1");
        servidor.setValue(servidor.getColumnIndex("nome"), row, "Central");
        // An integer column is set with a long value.
        servidor.setValue(servidor.getColumnIndex("porta"), row, 8080L);
        Table camera = old.getTable("class_Camera");
        camera.addColumn(RealmFieldType.STRING, "id", false);
        camera.addColumn(RealmFieldType.STRING, "name", false);
        camera.setValue(camera.getColumnIndex("name"), camera.addEmptyRow(), "Entrada");
        // Version 0 marks the file as old, so opening it through DatabaseManager has to migrate
        // it.
        old.setVersion(0);
        old.commitWrite();

        Realm realm = new DatabaseManager(context).getRealm();

        Servidor stored = realm.where(Servidor.class).equalTo("id", "s1").findFirst();
        assertEquals("Central", stored.getNome());
        assertEquals(8080, stored.getPorta());
        // Fields missing from the old file come back as 0 for porta_rtsp, "" for url and null for
        // stream_rtsp.
        assertEquals(0, stored.getPorta_rtsp());
        Camera entrada = realm.where(Camera.class).findFirst();
        assertEquals("Entrada", entrada.getName());
        assertEquals("", entrada.getUrl());
        assertNull(entrada.getStream_rtsp());
        ServidorBusiness.setCurrentInstance("s1");
        // Properties can be read for the migrated server once it is the current instance.
        assertEquals("s1", new ServidorBusiness(context).getProperties().getServerId());
    }

    /** The properties stay readable when no other Realm of the file is open. */
    @Test
    public void propertiesOutliveTheRealmThatReadThem() {
        ServidorBusiness.setCurrentInstance("s2");
        ServidorProperties properties = new ServidorBusiness(context).getProperties();
        assertEquals("s2", properties.getServerId());
        // The s2 server was never stored, and its properties give 8 cameras with none selected.
        assertEquals(8, properties.getAmountOfCameras());
        assertTrue(properties.getSelectedCameras().isEmpty());
    }
}
