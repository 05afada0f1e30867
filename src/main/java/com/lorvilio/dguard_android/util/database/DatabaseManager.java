/*
 * Opens a Realm at schema version 2 with DatabaseMigrations attached, so older files are upgraded
 * when opened. It keeps that instance until close.
 */
package com.lorvilio.dguard_android.util.database;

import android.content.Context;

import com.lorvilio.dguard_android.model.migrations.DatabaseMigrations;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * 
 * Classe para controle do Database
 *
 */
public class DatabaseManager {
	
	private Realm realm;
	
	public DatabaseManager(Context context) {
		
		RealmConfiguration realmConfig = new RealmConfiguration.Builder(context)
				.schemaVersion(2)
				.migration(new DatabaseMigrations())
				.build();
		
		realm = Realm.getInstance(realmConfig);
	}
	
	public Realm getRealm() {
		return realm;
	}
	
	public void close() {
		// The Realm opened in the constructor is released here, so it must not be used after this
		// call.
		realm.close();
	}
}
