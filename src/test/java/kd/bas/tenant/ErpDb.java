/*
 * Test helper that reaches one business database through connection settings read from a JSON file
 * named after it, resets that database to a known state and offers small query helpers for
 * assertions. Construction fails unless the settings file already exists. fresh drops leftover
 * backup tables and replays the schema script. params passes the settings, plus extra keys, to the
 * code under test. Each of connect, execute, rows, value and count opens its own connection, and
 * the helpers close it before returning.
 */
package kd.bas.tenant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * One business database of the stand-in that stubs/erpdb starts, read from the settings it writes.
 */
public final class ErpDb {
    /**
     * A relative path, so tests must run with the project root as the working directory.
     */
    private static final Path SCHEMA = Paths.get("stubs", "erpdb-schema.sql");

    private final Map<String, String> settings = new HashMap<>();

    private ErpDb(String name) throws Exception {
        // ERPDB_DIR overrides the default directory; for example, the name mariadb reads
        // mariadb.json from it.
        Path file = Paths.get(System.getenv().getOrDefault("ERPDB_DIR", "/tmp/erpdb"), name + ".json");
        if (!Files.exists(file)) {
            throw new IllegalStateException(file + " is missing: run stubs/erpdb start first");
        }
        // Every top-level value is turned to text with String.valueOf, so numbers become strings;
        // connect reads dburl, user and psd from them.
        JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
            .forEach((key, value) -> settings.put(key, String.valueOf(value)));
    }

    /**
     * The database named, emptied: the schema and base rows loaded anew and the backup tables dropped.
     */
    public static ErpDb fresh(String name) throws Exception {
        ErpDb db = new ErpDb(name);
        // Whole-line -- comments are removed first, so their text never reaches the split on
        // semicolons below.
        String schema = new String(Files.readAllBytes(SCHEMA), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        try (Connection conn = db.connect(); Statement stmt = conn.createStatement()) {
            // Backup tables are dropped before the schema runs, so tables left by an earlier
            // import do not pile up; ImportYzjDataTest's count of 28 depends on starting from
            // none.
            for (String table : db.backupTables()) {
                stmt.execute("DROP TABLE " + table);
            }
            for (String sql : schema.split(";")) {
                // Skips the empty piece after the final semicolon and any blank gaps.
                if (!sql.trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
        return db;
    }

    /**
     * The connection entries the console passes, with the given key/value pairs added.
     */
    public Map<String, String> params(String... keyValues) {
        // A copy, so each caller gets its own map and may add to it, as ImportYzjDataTest does
        // with put.
        Map<String, String> params = new HashMap<>(settings);
        // Reads the arguments two at a time; an odd count ends in ArrayIndexOutOfBoundsException,
        // and a key given twice keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(settings.get("dburl"), settings.get("user"), settings.get("psd"));
    }

    public void execute(String sql) throws SQLException {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    /**
     * Each row of the query as its columns' text joined by "|" (null as "null").
     */
    public List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = connect(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            // Values are read with getString, so numbers and dates come out in the driver's text
            // form; for example, the columns 1, NULL and a give 1|null|a.
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * The first column of the only row, as text.
     */
    public String value(String sql) throws SQLException {
        List<String> rows = rows(sql);
        if (rows.size() != 1) {
            throw new AssertionError("expected one row from " + sql + " but got " + rows);
        }
        // With several columns the joined row is returned, which lets tests compare several values
        // at once, e.g. 1|10.
        return rows.get(0);
    }

    public int count(String table) throws SQLException {
        // The argument is pasted into the query text, so a where clause can follow the table name,
        // as in t_org_structure where forgid = 100000.
        return Integer.parseInt(value("select count(*) from " + table));
    }

    /**
     * The tables HistoryAction.backupTable made: a table's name, "_" and a yyyyMMddHHmmss time.
     */
    public List<String> backupTables() throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Connection conn = connect();
             ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                // Case-insensitive so upper-case names from the driver still match; t_sec_user
                // followed by _ and 14 digits matches, while t_sec_user_h does not.
                if (rs.getString("TABLE_NAME").matches("(?i)t_.*_\\d{14}")) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
        }
        return tables;
    }
}
