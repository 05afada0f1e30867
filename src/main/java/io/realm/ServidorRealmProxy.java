/*
 * Maps a Servidor object onto one row of the class_Servidor table in a Realm file, which has
 * eleven fixed columns: eight non-nullable strings, two non-nullable integers and one non-nullable
 * boolean. initTable creates the table when the file lacks it. validateTable checks an existing
 * table and returns a ServidorColumnInfo holding each column's index. The proxy constructor keeps
 * that info, so every getter and setter reaches its column through the inherited realm and row
 * fields. The static JSON, copy and detached-copy methods move values by calling those same
 * accessors, so their null rules apply everywhere, and equals and hashCode identify a proxy by
 * file path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Servidor;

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
 * Subclass of Servidor whose accessors read and write a database row instead of Java fields;
 * callers see it only as a Servidor, and the static methods below get new rows through
 * realm.createObject.
 */
public class ServidorRealmProxy extends Servidor implements RealmObjectProxy {

    /**
     * Holds the column index of each Servidor field in one table; the indices are resolved once by
     * field name, so the accessors do not depend on the physical order of the columns.
     */
    static final class ServidorColumnInfo extends ColumnInfo {

        /**
         * Index of the cod_servidor column; the ten fields below follow the same pattern, one per
         * persisted field, each used by the matching getter and setter.
         */
        public final long cod_servidorIndex;
        public final long idIndex;
        public final long enderecoIpIndex;
        public final long loginIndex;
        public final long nomeIndex;
        public final long senhaIndex;
        public final long sistemaOemIndex;
        public final long hostIndex;
        public final long portaIndex;
        public final long redirecionadorIndex;
        public final long porta_rtspIndex;

        /**
         * Resolves each of the eleven indices by column name, in the same order as FIELD_NAMES,
         * against the table passed in.
         */
        ServidorColumnInfo(String path, Table table) {
            // Capacity 11 matches the column count; the map links each field name to the index
            // stored in the matching field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.cod_servidorIndex = getValidColumnIndex(path, table, "Servidor", "cod_servidor");
            indicesMap.put("cod_servidor", this.cod_servidorIndex);
            this.idIndex = getValidColumnIndex(path, table, "Servidor", "id");
            indicesMap.put("id", this.idIndex);
            this.enderecoIpIndex = getValidColumnIndex(path, table, "Servidor", "enderecoIp");
            indicesMap.put("enderecoIp", this.enderecoIpIndex);
            this.loginIndex = getValidColumnIndex(path, table, "Servidor", "login");
            indicesMap.put("login", this.loginIndex);
            this.nomeIndex = getValidColumnIndex(path, table, "Servidor", "nome");
            indicesMap.put("nome", this.nomeIndex);
            this.senhaIndex = getValidColumnIndex(path, table, "Servidor", "senha");
            indicesMap.put("senha", this.senhaIndex);
            this.sistemaOemIndex = getValidColumnIndex(path, table, "Servidor", "sistemaOem");
            indicesMap.put("sistemaOem", this.sistemaOemIndex);
            this.hostIndex = getValidColumnIndex(path, table, "Servidor", "host");
            indicesMap.put("host", this.hostIndex);
            this.portaIndex = getValidColumnIndex(path, table, "Servidor", "porta");
            indicesMap.put("porta", this.portaIndex);
            this.redirecionadorIndex = getValidColumnIndex(path, table, "Servidor", "redirecionador");
            indicesMap.put("redirecionador", this.redirecionadorIndex);
            this.porta_rtspIndex = getValidColumnIndex(path, table, "Servidor", "porta_rtsp");
            indicesMap.put("porta_rtsp", this.porta_rtspIndex);

            // Hands the name-to-index map to the ColumnInfo base, so code that only knows field
            // names can find the same indices.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices for this proxy; set once in the constructor and read by every accessor.
     */
    private final ServidorColumnInfo columnInfo;

    /**
     * Field names in column order, wrapped as unmodifiable so callers of getFieldNames cannot
     * change the list; it must list the same eleven names that initTable adds and validateTable
     * checks.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("cod_servidor");
        fieldNames.add("id");
        fieldNames.add("enderecoIp");
        fieldNames.add("login");
        fieldNames.add("nome");
        fieldNames.add("senha");
        fieldNames.add("sistemaOem");
        fieldNames.add("host");
        fieldNames.add("porta");
        fieldNames.add("redirecionador");
        fieldNames.add("porta_rtsp");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires a ServidorColumnInfo, so passing any other ColumnInfo fails here with
     * ClassCastException rather than on the first field access.
     */
    ServidorRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ServidorColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getCod_servidor() {
        // checkIfValid runs before every row access, so a read through an unusable Realm fails
        // here before the row is touched.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.cod_servidorIndex);
    }

    /**
     * Setters write straight to the row, so they take effect in the database as soon as the
     * surrounding write allows it.
     */
    @Override
    public void setCod_servidor(String value) {
        realm.checkIfValid();
        // The column was created non-nullable, so null is rejected before it reaches the row;
        // every string setter has this check, and the JSON and copy methods below hit it when they
        // pass a null string.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field cod_servidor to null.");
        }
        row.setString(columnInfo.cod_servidorIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        }
        row.setString(columnInfo.idIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getEnderecoIp() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.enderecoIpIndex);
    }

    @Override
    public void setEnderecoIp(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field enderecoIp to null.");
        }
        row.setString(columnInfo.enderecoIpIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getLogin() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.loginIndex);
    }

    @Override
    public void setLogin(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field login to null.");
        }
        row.setString(columnInfo.loginIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getNome() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nomeIndex);
    }

    @Override
    public void setNome(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field nome to null.");
        }
        row.setString(columnInfo.nomeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getSenha() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.senhaIndex);
    }

    @Override
    public void setSenha(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field senha to null.");
        }
        row.setString(columnInfo.senhaIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getSistemaOem() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.sistemaOemIndex);
    }

    @Override
    public void setSistemaOem(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field sistemaOem to null.");
        }
        row.setString(columnInfo.sistemaOemIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getHost() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.hostIndex);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field host to null.");
        }
        row.setString(columnInfo.hostIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getPorta() {
        realm.checkIfValid();
        // Realm stores integers as long; the int cast keeps the low 32 bits, which gives back
        // exactly what setPorta wrote, since that widens an int. A stored long such as 4294967376
        // (2^32 + 80) would come back as 80.
        return (int) row.getLong(columnInfo.portaIndex);
    }

    @Override
    public void setPorta(int value) {
        realm.checkIfValid();
        // Widening int to long loses nothing, so any int round-trips through getPorta unchanged.
        row.setLong(columnInfo.portaIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean isRedirecionador() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.redirecionadorIndex);
    }

    @Override
    public void setRedirecionador(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.redirecionadorIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getPorta_rtsp() {
        realm.checkIfValid();
        // Same long-to-int narrowing as getPorta.
        return (int) row.getLong(columnInfo.porta_rtspIndex);
    }

    @Override
    public void setPorta_rtsp(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.porta_rtspIndex, (long) value);
    }

    /**
     * Returns the class_Servidor table, first creating it with its eleven columns when the file
     * does not have it yet.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is missing; checking the shape of an existing
        // table is left to validateTable.
        if (!transaction.hasTable("class_Servidor")) {
            // Although hasTable has just reported no such table, getTable returns one here, and
            // the columns below are added to it.
            Table table = transaction.getTable("class_Servidor");
            // The false argument makes each column non-nullable; the string setters above reject
            // null to keep that rule.
            table.addColumn(RealmFieldType.STRING, "cod_servidor", false);
            table.addColumn(RealmFieldType.STRING, "id", false);
            table.addColumn(RealmFieldType.STRING, "enderecoIp", false);
            table.addColumn(RealmFieldType.STRING, "login", false);
            table.addColumn(RealmFieldType.STRING, "nome", false);
            table.addColumn(RealmFieldType.STRING, "senha", false);
            table.addColumn(RealmFieldType.STRING, "sistemaOem", false);
            table.addColumn(RealmFieldType.STRING, "host", false);
            table.addColumn(RealmFieldType.INTEGER, "porta", false);
            table.addColumn(RealmFieldType.BOOLEAN, "redirecionador", false);
            table.addColumn(RealmFieldType.INTEGER, "porta_rtsp", false);
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned as is, so a file with a different column layout passes
        // through here and is caught only by validateTable.
        return transaction.getTable("class_Servidor");
    }

    /**
     * Confirms that the stored table matches the eleven fields this proxy expects and builds the
     * column-index info the proxies use; any mismatch throws RealmMigrationNeededException
     * carrying the file path, so the problem is reported before any accessor reads a wrong column.
     */
    public static ServidorColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Servidor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Servidor class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Servidor");
        // Exactly 11 columns are required; for example, a file with a twelfth, extra column fails
        // here even if all eleven expected columns are present.
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + table.getColumnCount());
        }
        // Maps each stored column name to its type, so the per-field checks below can look fields
        // up by name regardless of column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The literal bound 11 covers every column only because the count check above has already
        // confirmed there are 11.
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved here, before the per-field checks, because the nullability checks
        // below need each field's index.
        final ServidorColumnInfo columnInfo = new ServidorColumnInfo(transaction.getPath(), table);

        // Each field gets three checks in the same order: the column exists, its type matches, and
        // it is not nullable. Strings must be STRING, porta and porta_rtsp INTEGER, and
        // redirecionador BOOLEAN.
        if (!columnTypes.containsKey("cod_servidor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cod_servidor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cod_servidor") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'cod_servidor' in existing Realm file.");
        }
        // Nullable columns are rejected because the setters here never write null; for the
        // primitive fields further down, the message suggests a boxed type instead.
        if (table.isColumnNullable(columnInfo.cod_servidorIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cod_servidor' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'cod_servidor' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("enderecoIp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'enderecoIp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("enderecoIp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'enderecoIp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.enderecoIpIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'enderecoIp' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'enderecoIp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("login")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'login' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("login") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'login' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.loginIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'login' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'login' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("nome")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nome' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nome") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nome' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nomeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nome' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'nome' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("senha")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'senha' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("senha") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'senha' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.senhaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'senha' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'senha' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("sistemaOem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sistemaOem' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sistemaOem") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sistemaOem' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.sistemaOemIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sistemaOem' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'sistemaOem' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("host")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'host' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("host") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'host' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hostIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'host' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'host' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // porta is a Java int, so its column must be INTEGER; the same holds for porta_rtsp below.
        if (!columnTypes.containsKey("porta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'porta' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("porta") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'porta' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.portaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'porta' does support null values in the existing Realm file. Use corresponding boxed type for field 'porta' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("redirecionador")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'redirecionador' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("redirecionador") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'redirecionador' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.redirecionadorIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'redirecionador' does support null values in the existing Realm file. Use corresponding boxed type for field 'redirecionador' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("porta_rtsp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'porta_rtsp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("porta_rtsp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'porta_rtsp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.porta_rtspIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'porta_rtsp' does support null values in the existing Realm file. Use corresponding boxed type for field 'porta_rtsp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    /**
     * Must match the name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Servidor";
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Adds a new row and fills it from a JSONObject. A key absent from the JSON leaves that column
     * at the value the new row starts with, while a present key is written through its setter.
     */
    @SuppressWarnings("cast")
    public static Servidor createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row is created before any key is read, so if a setter or JSON accessor throws
        // partway, the row already exists with only the earlier fields written.
        Servidor obj = realm.createObject(Servidor.class);
        if (json.has("cod_servidor")) {
            // Because has has already succeeded, isNull is true here only for an explicit JSON
            // null; for string fields that null goes to the setter, which throws
            // IllegalArgumentException.
            if (json.isNull("cod_servidor")) {
                obj.setCod_servidor(null);
            } else {
                obj.setCod_servidor((String) json.getString("cod_servidor"));
            }
        }
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                obj.setId((String) json.getString("id"));
            }
        }
        if (json.has("enderecoIp")) {
            if (json.isNull("enderecoIp")) {
                obj.setEnderecoIp(null);
            } else {
                obj.setEnderecoIp((String) json.getString("enderecoIp"));
            }
        }
        if (json.has("login")) {
            if (json.isNull("login")) {
                obj.setLogin(null);
            } else {
                obj.setLogin((String) json.getString("login"));
            }
        }
        if (json.has("nome")) {
            if (json.isNull("nome")) {
                obj.setNome(null);
            } else {
                obj.setNome((String) json.getString("nome"));
            }
        }
        if (json.has("senha")) {
            if (json.isNull("senha")) {
                obj.setSenha(null);
            } else {
                obj.setSenha((String) json.getString("senha"));
            }
        }
        if (json.has("sistemaOem")) {
            if (json.isNull("sistemaOem")) {
                obj.setSistemaOem(null);
            } else {
                obj.setSistemaOem((String) json.getString("sistemaOem"));
            }
        }
        if (json.has("host")) {
            if (json.isNull("host")) {
                obj.setHost(null);
            } else {
                obj.setHost((String) json.getString("host"));
            }
        }
        // Primitive fields throw directly on an explicit null, since an int or boolean cannot hold
        // one.
        if (json.has("porta")) {
            if (json.isNull("porta")) {
                throw new IllegalArgumentException("Trying to set non-nullable field porta to null.");
            } else {
                // getInt also accepts a numeric string, so {"porta":"554"} stores 554; a
                // non-numeric value throws JSONException.
                obj.setPorta((int) json.getInt("porta"));
            }
        }
        if (json.has("redirecionador")) {
            if (json.isNull("redirecionador")) {
                throw new IllegalArgumentException("Trying to set non-nullable field redirecionador to null.");
            } else {
                // getBoolean accepts true or false literals and the strings "true" or "false" in
                // any letter case; anything else throws JSONException.
                obj.setRedirecionador((boolean) json.getBoolean("redirecionador"));
            }
        }
        if (json.has("porta_rtsp")) {
            if (json.isNull("porta_rtsp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field porta_rtsp to null.");
            } else {
                obj.setPorta_rtsp((int) json.getInt("porta_rtsp"));
            }
        }
        // Only the eleven field names are looked up, so any other members of the JSON object are
        // ignored.
        return obj;
    }

    /**
     * Streaming counterpart of createOrUpdateUsingJsonObject: reads one JSON object token by token
     * and writes each recognised member into a freshly created row as it arrives. The reader must
     * be positioned at the start of an object, and on return it sits just past that object's
     * closing brace.
     */
    @SuppressWarnings("cast")
    public static Servidor createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Servidor obj = realm.createObject(Servidor.class);
        // beginObject throws if the next token is not the start of an object, and by then the row
        // has already been created.
        reader.beginObject();
        while (reader.hasNext()) {
            // Members may come in any order and may repeat; a repeated name is written again, so
            // the last value wins.
            String name = reader.nextName();
            if (name.equals("cod_servidor")) {
                // peek comes first because nextString and nextInt do not accept a null token;
                // skipValue consumes the null so the reader stays in step.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCod_servidor(null);
                } else {
                    obj.setCod_servidor((String) reader.nextString());
                }
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("enderecoIp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setEnderecoIp(null);
                } else {
                    obj.setEnderecoIp((String) reader.nextString());
                }
            } else if (name.equals("login")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLogin(null);
                } else {
                    obj.setLogin((String) reader.nextString());
                }
            } else if (name.equals("nome")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNome(null);
                } else {
                    obj.setNome((String) reader.nextString());
                }
            } else if (name.equals("senha")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSenha(null);
                } else {
                    obj.setSenha((String) reader.nextString());
                }
            } else if (name.equals("sistemaOem")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSistemaOem(null);
                } else {
                    obj.setSistemaOem((String) reader.nextString());
                }
            } else if (name.equals("host")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setHost(null);
                } else {
                    obj.setHost((String) reader.nextString());
                }
            } else if (name.equals("porta")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before the throw, but the exception still ends parsing
                    // of this object.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field porta to null.");
                } else {
                    // nextInt also accepts a quoted number such as "554"; a fractional value such
                    // as 554.5 throws NumberFormatException.
                    obj.setPorta((int) reader.nextInt());
                }
            } else if (name.equals("redirecionador")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field redirecionador to null.");
                } else {
                    obj.setRedirecionador((boolean) reader.nextBoolean());
                }
            } else if (name.equals("porta_rtsp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field porta_rtsp to null.");
                } else {
                    obj.setPorta_rtsp((int) reader.nextInt());
                }
            } else {
                // Unknown members, including nested objects or arrays, are skipped whole, so extra
                // fields in the stream do not break parsing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; without it, a caller reading an array of these objects would
        // be left in the middle of one.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a Realm with the same file path; a
     * standalone object (null realm) or one from another Realm is copied into this Realm as a new
     * row. The update flag is passed on to copy unchanged.
     */
    public static Servidor copyOrUpdate(Realm realm, Servidor object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and copies all eleven values into it, reading them from newObject's
     * getters and writing them through this proxy's setters.
     */
    public static Servidor copy(Realm realm, Servidor newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Servidor realmObject = realm.createObject(Servidor.class);
        // The source-to-copy pair is recorded before any field is set, so the cache holds this row
        // even if a later setter throws.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A null string in the source makes its setter throw, leaving the new row with only the
        // fields set so far; the order of these lines decides which fields those are.
        realmObject.setCod_servidor(newObject.getCod_servidor());
        realmObject.setId(newObject.getId());
        realmObject.setEnderecoIp(newObject.getEnderecoIp());
        realmObject.setLogin(newObject.getLogin());
        realmObject.setNome(newObject.getNome());
        realmObject.setSenha(newObject.getSenha());
        realmObject.setSistemaOem(newObject.getSistemaOem());
        realmObject.setHost(newObject.getHost());
        // These three values are primitives, so copying them never meets the null check.
        realmObject.setPorta(newObject.getPorta());
        realmObject.setRedirecionador(newObject.isRedirecionador());
        realmObject.setPorta_rtsp(newObject.getPorta_rtsp());
        return realmObject;
    }

    /**
     * Builds a plain Servidor holding the row's current values, for use apart from the Realm. null
     * is returned past maxDepth, and each source object maps to at most one standalone copy within
     * one cache.
     */
    public static Servidor createDetachedCopy(Servidor realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        // For example, with maxDepth 0, a call at depth 0 copies and a call at depth 1 returns
        // null; a null source also returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        Servidor standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Servidor)cachedObject.object;
            }
            // Otherwise the cached object is filled again and its minDepth lowered: if it was
            // cached at depth 2 and is now met at depth 1, the fields below are copied again and
            // minDepth becomes 1.
            standaloneObject = (Servidor)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // First time this row is met: the new object is cached with the current depth before
            // its fields are copied.
            standaloneObject = new Servidor();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        // Each getter here reads the row and so runs the validity check first; an unusable Realm
        // fails on the first getter, with the standalone object already in the cache.
        standaloneObject.setCod_servidor(realmObject.getCod_servidor());
        standaloneObject.setId(realmObject.getId());
        standaloneObject.setEnderecoIp(realmObject.getEnderecoIp());
        standaloneObject.setLogin(realmObject.getLogin());
        standaloneObject.setNome(realmObject.getNome());
        standaloneObject.setSenha(realmObject.getSenha());
        standaloneObject.setSistemaOem(realmObject.getSistemaOem());
        standaloneObject.setHost(realmObject.getHost());
        standaloneObject.setPorta(realmObject.getPorta());
        standaloneObject.setRedirecionador(realmObject.isRedirecionador());
        standaloneObject.setPorta_rtsp(realmObject.getPorta_rtsp());
        return standaloneObject;
    }

    /**
     * Produces one line of the form Servidor = [{cod_servidor:...},{id:...},...,{porta_rtsp:554}],
     * with members in column order and no spaces.
     */
    @Override
    public String toString() {
        // Checked first, so an object whose row is no longer valid prints the fixed text Invalid
        // object instead of reading its row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Servidor = [");
        stringBuilder.append("{cod_servidor:");
        stringBuilder.append(getCod_servidor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enderecoIp:");
        stringBuilder.append(getEnderecoIp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{login:");
        stringBuilder.append(getLogin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nome:");
        stringBuilder.append(getNome());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senha:");
        stringBuilder.append(getSenha());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sistemaOem:");
        stringBuilder.append(getSistemaOem());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{porta:");
        stringBuilder.append(getPorta());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{redirecionador:");
        stringBuilder.append(isRedirecionador());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{porta_rtsp:");
        stringBuilder.append(getPorta_rtsp());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the same three identifiers that equals compares, so two proxies for the same row of
     * the same file hash alike; values changed through the setters do not change the hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // With a null path and a null table name, the first two steps give 31*17 = 527 and then
        // 31*527 = 16337, and the last step gives 31*16337 = 506447 plus the row term.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by xoring its two halves: index 5 gives 5, and index
        // 4294967299 (2^32 + 3) gives (2^32 + 3) ^ 1, which truncates to 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same row index of the
     * same table in the same file path; field values are never compared, so two separate rows with
     * identical data are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a plain Servidor with matching values never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorRealmProxy aServidor = (ServidorRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidor.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, while one null path and one
        // non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServidor.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after the path and table name have matched.
        if (row.getIndex() != aServidor.row.getIndex()) return false;

        return true;
    }

}
