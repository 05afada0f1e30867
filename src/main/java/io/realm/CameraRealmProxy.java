/*
 * Binds the Camera model to one row of a Realm table, with every getter and setter reading or
 * writing its column in the inherited row after a realm.checkIfValid call. CameraColumnInfo
 * resolves the five column indices by name, and validateTable builds it only while checking the
 * stored schema; the proxy constructor receives it, so all accessors depend on those indices.
 * initTable creates the table. The two JSON methods and copy create new rows and fill them through
 * the same setters, while createDetachedCopy goes the other way, into a plain Camera. Equality and
 * hashing identify a row by Realm path, table name and row index, not by its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Camera;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass of Camera whose overridden accessors read and write the database row instead of the
 * fields inherited from Camera.
 */
public class CameraRealmProxy extends Camera implements RealmObjectProxy {

    /**
     * Holds the column index of each Camera field, looked up by name in the table. Every field
     * must exist, or construction fails.
     */
    static final class CameraColumnInfo extends ColumnInfo {

        public final long idIndex;
        public final long nameIndex;
        public final long urlIndex;
        public final long digestIndex;
        public final long stream_rtspIndex;

        CameraColumnInfo(String path, Table table) {
            // Capacity 5 matches the five columns, and the map is handed to setIndicesMap for
            // lookups by field name.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.idIndex = getValidColumnIndex(path, table, "Camera", "id");
            indicesMap.put("id", this.idIndex);
            this.nameIndex = getValidColumnIndex(path, table, "Camera", "name");
            indicesMap.put("name", this.nameIndex);
            this.urlIndex = getValidColumnIndex(path, table, "Camera", "url");
            indicesMap.put("url", this.urlIndex);
            this.digestIndex = getValidColumnIndex(path, table, "Camera", "digest");
            indicesMap.put("digest", this.digestIndex);
            this.stream_rtspIndex = getValidColumnIndex(path, table, "Camera", "stream_rtsp");
            indicesMap.put("stream_rtsp", this.stream_rtspIndex);

            setIndicesMap(indicesMap);
        }
    }

    private final CameraColumnInfo columnInfo;
    /**
     * An unmodifiable list in declaration order, returned as it is by getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("name");
        fieldNames.add("url");
        fieldNames.add("digest");
        fieldNames.add("stream_rtsp");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    CameraRealmProxy(ColumnInfo columnInfo) {
        // The cast requires a CameraColumnInfo, such as validateTable returns, and any other
        // ColumnInfo throws ClassCastException.
        this.columnInfo = (CameraColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getId() {
        realm.checkIfValid();
        // Reads the string stored in the column at the index that CameraColumnInfo resolved for
        // id.
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // Null is rejected before the row is touched, which matches the non-nullable column that
        // validateTable demands.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        }
        row.setString(columnInfo.idIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field name to null.");
        }
        row.setString(columnInfo.nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.urlIndex);
    }

    @Override
    public void setUrl(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field url to null.");
        }
        row.setString(columnInfo.urlIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getDigest() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.digestIndex);
    }

    @Override
    public void setDigest(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field digest to null.");
        }
        row.setString(columnInfo.digestIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStream_rtsp() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.stream_rtspIndex);
    }

    @Override
    public void setStream_rtsp(String value) {
        realm.checkIfValid();
        // stream_rtsp is the one nullable column: null is stored as null.
        if (value == null) {
            row.setNull(columnInfo.stream_rtspIndex);
            return;
        }
        row.setString(columnInfo.stream_rtspIndex, value);
    }

    /**
     * Creates the class_Camera table with its five columns when it does not exist yet, otherwise
     * returns the existing table unchanged. Only stream_rtsp is nullable, as the migration that
     * added it left it.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added in the order id, name, url, digest, stream_rtsp, and the last argument
        // of each call is its nullability.
        if (!transaction.hasTable("class_Camera")) {
            Table table = transaction.getTable("class_Camera");
            table.addColumn(RealmFieldType.STRING, "id", false);
            table.addColumn(RealmFieldType.STRING, "name", false);
            table.addColumn(RealmFieldType.STRING, "url", false);
            table.addColumn(RealmFieldType.STRING, "digest", false);
            table.addColumn(RealmFieldType.STRING, "stream_rtsp", true);
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned without any check of its columns, which is left to
        // validateTable.
        return transaction.getTable("class_Camera");
    }

    /**
     * Checks that the Camera table in the file matches this class: five string columns with the
     * expected names and nullability. Any difference throws RealmMigrationNeededException.
     */
    public static CameraColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Camera")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Camera class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Camera");
        // Exactly five columns are allowed, so an extra column fails here even when all five
        // expected ones exist.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reads only the first five columns, which the count check above makes all of them.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks so that its indices are ready for the nullability
        // tests below.
        final CameraColumnInfo columnInfo = new CameraColumnInfo(transaction.getPath(), table);

        // Each field gets three checks in turn: it is present, it is a STRING, and its nullability
        // matches the model. The first failure throws.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'name' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("url") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'url' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'url' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'url' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("digest")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'digest' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("digest") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'digest' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.digestIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'digest' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'digest' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("stream_rtsp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stream_rtsp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stream_rtsp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'stream_rtsp' in existing Realm file.");
        }
        // A file where stream_rtsp was made required no longer matches the nullable field.
        if (!table.isColumnNullable(columnInfo.stream_rtspIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stream_rtsp' is required. Either set @Required to field 'stream_rtsp' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Reached only when all five fields pass every check.
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Camera";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new row and sets only the fields present in the JSON object. A null for a
     * non-nullable field throws IllegalArgumentException from its setter.
     */
    @SuppressWarnings("cast")
    public static Camera createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row is created before any JSON key is read, so a setter that throws does so after
        // the row exists.
        Camera obj = realm.createObject(Camera.class);
        // An absent key leaves the column untouched in the new row. A present null goes to the
        // setter, which accepts null only for stream_rtsp.
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                // getString turns non-string JSON values into text, so a number 7 is stored as
                // "7".
                obj.setId((String) json.getString("id"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName((String) json.getString("name"));
            }
        }
        if (json.has("url")) {
            if (json.isNull("url")) {
                obj.setUrl(null);
            } else {
                obj.setUrl((String) json.getString("url"));
            }
        }
        if (json.has("digest")) {
            if (json.isNull("digest")) {
                obj.setDigest(null);
            } else {
                obj.setDigest((String) json.getString("digest"));
            }
        }
        if (json.has("stream_rtsp")) {
            if (json.isNull("stream_rtsp")) {
                obj.setStream_rtsp(null);
            } else {
                obj.setStream_rtsp((String) json.getString("stream_rtsp"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new row; unknown names are skipped.
     */
    @SuppressWarnings("cast")
    public static Camera createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Camera obj = realm.createObject(Camera.class);
        // Consumes the opening brace, so the reader must be positioned at an object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the setter runs; for the four required
                    // fields the setter then throws.
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName((String) reader.nextString());
                }
            } else if (name.equals("url")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUrl(null);
                } else {
                    obj.setUrl((String) reader.nextString());
                }
            } else if (name.equals("digest")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setDigest(null);
                } else {
                    obj.setDigest((String) reader.nextString());
                }
            } else if (name.equals("stream_rtsp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStream_rtsp(null);
                } else {
                    obj.setStream_rtsp((String) reader.nextString());
                }
            } else {
                // An unknown name has its value skipped, nested objects and arrays included, so
                // parsing goes on with the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace and leaves the reader just after the object.
        reader.endObject();
        return obj;
    }

    public static Camera copyOrUpdate(Realm realm, Camera object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path is returned as is; anything
        // else is copied into a new row.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Always creates a new row and copies every field into it.
     */
    public static Camera copy(Realm realm, Camera newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Camera realmObject = realm.createObject(Camera.class);
        // The source is put in the cache before its fields are copied, mapping it to its new
        // proxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setId(newObject.getId());
        realmObject.setName(newObject.getName());
        realmObject.setUrl(newObject.getUrl());
        realmObject.setDigest(newObject.getDigest());
        // On a standalone Camera the getters return its own fields, so a null id, name, url or
        // digest throws here from the proxy setter.
        realmObject.setStream_rtsp(newObject.getStream_rtsp());
        return realmObject;
    }

    /**
     * Builds a plain Camera holding this row's values. A null input or a currentDepth above
     * maxDepth yields null.
     */
    public static Camera createDetachedCopy(Camera realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // The depth is checked first. With maxDepth 0, depth 0 makes a copy and depth 1 returns
        // null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        Camera standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Camera)cachedObject.object;
            }
            standaloneObject = (Camera)cachedObject.object;
            // Records the lower depth, and the fields below are refilled into the same cached
            // instance.
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new Camera();
            // Cached before its fields are filled, keyed by the managed object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setId(realmObject.getId());
        standaloneObject.setName(realmObject.getName());
        standaloneObject.setUrl(realmObject.getUrl());
        standaloneObject.setDigest(realmObject.getDigest());
        standaloneObject.setStream_rtsp(realmObject.getStream_rtsp());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // A row that is no longer valid is described without reading any of its columns.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Camera = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{digest:");
        stringBuilder.append(getDigest());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stream_rtsp:");
        // stream_rtsp is the only nullable field, so only it has a null branch.
        stringBuilder.append(getStream_rtsp() != null ? getStream_rtsp() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash depends only on Realm path, table name and row index, matching equals.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Combines the parts with the usual 17 and 31 constants. The long row index is folded into
        // an int by XOR of its high and low halves, so index 5 contributes 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only another CameraRealmProxy can be equal, never a
        // standalone Camera with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        CameraRealmProxy aCamera = (CameraRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCamera.realm.getPath();
        // A comparison that allows null: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCamera.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The same path and table with a different row index means a different record.
        if (row.getIndex() != aCamera.row.getIndex()) return false;

        return true;
    }

}
