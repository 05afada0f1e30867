/*
 * Backs the ServidorProperties model with a Realm table row. Each getter and setter first checks
 * that the owning Realm is still valid, then reads or writes a column of the row through indices
 * held in ServidorPropertiesColumnInfo. initTable creates the three columns, linking
 * selectedCameras to the Camera table. validateTable checks an existing file against that schema
 * and returns the column indices that the proxy constructor needs. Objects enter the Realm from
 * JSON objects, JSON streams or unmanaged instances, each way creating a new row and handing list
 * elements to CameraRealmProxy, while createDetachedCopy goes the other way with a depth limit.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorPropertiesRealmProxy extends com.lorvilio.dguard_android.model.ServidorProperties
    implements RealmObjectProxy {

    /**
     * Resolves each field's column index once per table, by name, so accessors never look names
     * up; the same indices are also stored as a name-to-index map through setIndicesMap.
     */
    static final class ServidorPropertiesColumnInfo extends ColumnInfo {

        public final long serverIdIndex;
        public final long amountOfCamerasIndex;
        public final long selectedCamerasIndex;

        ServidorPropertiesColumnInfo(String path, Table table) {
            // Sized for the three fields of this class.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.serverIdIndex = getValidColumnIndex(path, table, "ServidorProperties", "serverId");
            indicesMap.put("serverId", this.serverIdIndex);
            this.amountOfCamerasIndex = getValidColumnIndex(path, table, "ServidorProperties", "amountOfCameras");
            indicesMap.put("amountOfCameras", this.amountOfCamerasIndex);
            this.selectedCamerasIndex = getValidColumnIndex(path, table, "ServidorProperties", "selectedCameras");
            indicesMap.put("selectedCameras", this.selectedCamerasIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once from the ColumnInfo passed to the constructor; it must be a
     * ServidorPropertiesColumnInfo or the cast there fails.
     */
    private final ServidorPropertiesColumnInfo columnInfo;
    /**
     * Lazily built wrapper around the row's link list, reused by every later call to
     * getSelectedCameras on this proxy.
     */
    private RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasRealmList;
    /**
     * Same order as the columns created in initTable; the list is read-only, so callers can't
     * change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("serverId");
        fieldNames.add("amountOfCameras");
        fieldNames.add("selectedCameras");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    ServidorPropertiesRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ServidorPropertiesColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getServerId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.serverIdIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void setServerId(String value) {
        realm.checkIfValid();
        // The column is created non-nullable in initTable, so null is rejected here before the row
        // is touched.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field serverId to null.");
        }
        row.setString(columnInfo.serverIdIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getAmountOfCameras() {
        realm.checkIfValid();
        // Stored as a 64-bit integer; the cast keeps the low 32 bits, so any value written by
        // setAmountOfCameras reads back unchanged.
        return (int) row.getLong(columnInfo.amountOfCamerasIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void setAmountOfCameras(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.amountOfCamerasIndex, (long) value);
    }

    @Override
    public RealmList<com.lorvilio.dguard_android.model.Camera> getSelectedCameras() {
        realm.checkIfValid();
        // use the cached value if available
        if (selectedCamerasRealmList != null) {
            return selectedCamerasRealmList;
        } else {
            // The RealmList is a live view over the LinkView, so adds and removes through it
            // change the stored links directly.
            LinkView linkView = row.getLinkList(columnInfo.selectedCamerasIndex);
            selectedCamerasRealmList = new RealmList<com.lorvilio.dguard_android.model.Camera>(com.lorvilio.dguard_android.model.Camera.class, linkView, realm);
            return selectedCamerasRealmList;
        }
    }

    @Override
    public void setSelectedCameras(RealmList<com.lorvilio.dguard_android.model.Camera> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.selectedCamerasIndex);
        // Clearing before the null check means null empties the list rather than keeping the old
        // links. If a later element fails a check, the links added before it remain.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : value) {
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Links store only row indices, so an object from another Realm would point at an
            // unrelated row of this file.
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Builds the schema only when the table is absent; an existing table is returned without
        // checking its columns, which is left to validateTable.
        if (!transaction.hasTable("class_ServidorProperties")) {
            Table table = transaction.getTable("class_ServidorProperties");
            // serverId and amountOfCameras are both created non-nullable, as the false argument
            // states.
            table.addColumn(RealmFieldType.STRING, "serverId", false);
            table.addColumn(RealmFieldType.INTEGER, "amountOfCameras", false);
            // The link column needs its target table to exist, so the Camera table is created
            // first when missing.
            if (!transaction.hasTable("class_Camera")) {
                CameraRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "selectedCameras", transaction.getTable("class_Camera"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_ServidorProperties");
    }

    public static ServidorPropertiesColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ServidorProperties")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ServidorProperties class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ServidorProperties");
        // A file with an extra or missing column fails here before any per-field check; for
        // example, four columns report expected 3 but was 4.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps the names of the first three columns to their types, so each field can be checked
        // by name below.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final ServidorPropertiesColumnInfo columnInfo = new ServidorPropertiesColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("serverId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'serverId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("serverId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'serverId' in existing Realm file.");
        }
        // serverId must stay non-nullable to match the setter, which rejects null.
        if (table.isColumnNullable(columnInfo.serverIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'serverId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'serverId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("amountOfCameras")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'amountOfCameras' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("amountOfCameras") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'amountOfCameras' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.amountOfCamerasIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'amountOfCameras' does support null values in the existing Realm file. Use corresponding boxed type for field 'amountOfCameras' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("selectedCameras")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectedCameras'");
        }
        if (columnTypes.get("selectedCameras") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Camera' for field 'selectedCameras'");
        }
        if (!transaction.hasTable("class_Camera")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Camera' for field 'selectedCameras'");
        }
        Table table_3 = transaction.getTable("class_Camera");
        // The link column must point at a table with the same schema as the current Camera table.
        if (!table.getLinkTarget(columnInfo.selectedCamerasIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'selectedCameras': '" + table.getLinkTarget(columnInfo.selectedCamerasIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        // Callers pass this result to the proxy constructor, so accessors use the indices checked
        // here.
        return columnInfo;
    }

    /**
     * Returns the shared read-only list, so every caller gets the same instance.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static com.lorvilio.dguard_android.model.ServidorProperties createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new row is created on every call; the update flag is only passed on to the Camera
        // elements.
        com.lorvilio.dguard_android.model.ServidorProperties obj = realm.createObject(com.lorvilio.dguard_android.model.ServidorProperties.class);
        // A key absent from json leaves its field untouched; a present key overwrites it.
        if (json.has("serverId")) {
            if (json.isNull("serverId")) {
                // setServerId rejects null, so a JSON null for serverId ends in
                // IllegalArgumentException.
                obj.setServerId(null);
            } else {
                obj.setServerId((String) json.getString("serverId"));
            }
        }
        if (json.has("amountOfCameras")) {
            if (json.isNull("amountOfCameras")) {
                throw new IllegalArgumentException("Trying to set non-nullable field amountOfCameras to null.");
            } else {
                obj.setAmountOfCameras((int) json.getInt("amountOfCameras"));
            }
        }
        if (json.has("selectedCameras")) {
            if (json.isNull("selectedCameras")) {
                // Null empties the list, because setSelectedCameras clears the links before
                // returning on null.
                obj.setSelectedCameras(null);
            } else {
                // Clears first so that only the array's elements end up linked. Each element
                // becomes a Camera through CameraRealmProxy and is appended in array order, so a
                // two-element array yields a list of size 2.
                obj.getSelectedCameras().clear();
                JSONArray array = json.getJSONArray("selectedCameras");
                for (int i = 0; i < array.length(); i++) {
                    com.lorvilio.dguard_android.model.Camera item = CameraRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getSelectedCameras().add(item);
                }
            }
        }
        return obj;
    }

    public static com.lorvilio.dguard_android.model.ServidorProperties createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.lorvilio.dguard_android.model.ServidorProperties obj = realm.createObject(com.lorvilio.dguard_android.model.ServidorProperties.class);
        reader.beginObject();
        // Fields may arrive in any order; each value must be consumed exactly once so the reader
        // stays positioned at the next name.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("serverId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token first; the setter then throws for
                    // serverId, as on the JSON object path.
                    reader.skipValue();
                    obj.setServerId(null);
                } else {
                    obj.setServerId((String) reader.nextString());
                }
            } else if (name.equals("amountOfCameras")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The int field takes no null, matching createOrUpdateUsingJsonObject; the
                    // null token is consumed before the throw.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field amountOfCameras to null.");
                } else {
                    obj.setAmountOfCameras((int) reader.nextInt());
                }
            } else if (name.equals("selectedCameras")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectedCameras(null);
                } else {
                    // Each array element is read by CameraRealmProxy from the same reader, which
                    // must consume the whole element for hasNext to see the next one.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.lorvilio.dguard_android.model.Camera item = CameraRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getSelectedCameras().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown names are skipped, including whole nested objects or arrays.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static com.lorvilio.dguard_android.model.ServidorProperties copyOrUpdate(Realm realm, com.lorvilio.dguard_android.model.ServidorProperties object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned as is; unmanaged
        // objects, whose realm is null, and objects from other files are copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static com.lorvilio.dguard_android.model.ServidorProperties copy(Realm realm, com.lorvilio.dguard_android.model.ServidorProperties newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        com.lorvilio.dguard_android.model.ServidorProperties realmObject = realm.createObject(com.lorvilio.dguard_android.model.ServidorProperties.class);
        // Registering the new row before the list is copied means any lookup of newObject in cache
        // during the Camera copies finds this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setServerId(newObject.getServerId());
        realmObject.setAmountOfCameras(newObject.getAmountOfCameras());

        RealmList<com.lorvilio.dguard_android.model.Camera> listselectedCamerasList = newObject.getSelectedCameras();
        // A null source list leaves the new row's list empty.
        if (listselectedCamerasList != null) {
            RealmList<com.lorvilio.dguard_android.model.Camera> selectedCamerasList = realmObject.getSelectedCameras();
            for (int i = 0; i < listselectedCamerasList.size(); i++) {
                // Cameras already copied in this pass are looked up in cache so each source object
                // maps to one row, even if it appears twice in the list.
                com.lorvilio.dguard_android.model.Camera item = (com.lorvilio.dguard_android.model.Camera) cache.get(listselectedCamerasList.get(i));
                if (item != null) {
                    selectedCamerasList.add(item);
                } else {
                    selectedCamerasList.add(CameraRealmProxy.copyOrUpdate(realm, (com.lorvilio.dguard_android.model.Camera) listselectedCamerasList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    public static com.lorvilio.dguard_android.model.ServidorProperties createDetachedCopy(com.lorvilio.dguard_android.model.ServidorProperties realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Beyond maxDepth, or for null, no copy is made and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        com.lorvilio.dguard_android.model.ServidorProperties unmanagedObject;
        // cache maps each managed object to its unmanaged copy and the smallest depth it was seen
        // at.
        if (cachedObject == null) {
            unmanagedObject = new com.lorvilio.dguard_android.model.ServidorProperties();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A copy made at the same or a shallower depth already reaches at least as far, so
                // it is reused unchanged.
                return (com.lorvilio.dguard_android.model.ServidorProperties)cachedObject.object;
            }
            // Seen before only deeper, for example first at depth 2 and now at 1 with maxDepth 2:
            // the same instance is refilled, so its list, null at depth 2, now gets filled.
            unmanagedObject = (com.lorvilio.dguard_android.model.ServidorProperties) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        unmanagedObject.setServerId(realmObject.getServerId());
        unmanagedObject.setAmountOfCameras(realmObject.getAmountOfCameras());

        // Deep copy of selectedCameras
        if (currentDepth == maxDepth) {
            unmanagedObject.setSelectedCameras(null);
        } else {
            RealmList<com.lorvilio.dguard_android.model.Camera> managedselectedCamerasList = realmObject.getSelectedCameras();
            RealmList<com.lorvilio.dguard_android.model.Camera> unmanagedselectedCamerasList = new RealmList<com.lorvilio.dguard_android.model.Camera>();
            // The list is attached before it is filled, so a Camera that leads back to this object
            // through cache gets the instance that already holds this list.
            unmanagedObject.setSelectedCameras(unmanagedselectedCamerasList);
            // Every element is copied one level deeper than this object.
            int nextDepth = currentDepth + 1;
            int size = managedselectedCamerasList.size();
            for (int i = 0; i < size; i++) {
                com.lorvilio.dguard_android.model.Camera item = CameraRealmProxy.createDetachedCopy(managedselectedCamerasList.get(i), nextDepth, maxDepth, cache);
                unmanagedselectedCamerasList.add(item);
            }
        }
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // A deleted or closed object is reported as text instead of reading its row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ServidorProperties = [");
        stringBuilder.append("{serverId:");
        stringBuilder.append(getServerId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{amountOfCameras:");
        stringBuilder.append(getAmountOfCameras());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedCameras:");
        // The list is shown only by its size, such as RealmList<Camera>[2], not by its elements.
        stringBuilder.append("RealmList<Camera>[").append(getSelectedCameras().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three values that equals compares, so equal proxies
        // share a hash code.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long's high and low halves into an int; for row index 5 the term is 5, so the
        // result is 31 * (31 * (31 * 17 + pathHash) + tableHash) + 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can be equal, so an unmanaged ServidorProperties
        // never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorPropertiesRealmProxy aServidorProperties = (ServidorPropertiesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidorProperties.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServidorProperties.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxy instances for the same row in the same file are equal even when they are
        // distinct objects.
        if (row.getIndex() != aServidorProperties.row.getIndex()) return false;

        return true;
    }

    /**
     * Matches the table name used by initTable and validateTable.
     */
    public static String getTableName() {
        return "class_ServidorProperties";
    }
}
