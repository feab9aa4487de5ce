/*
 * Part of the stand-in for the conference's event server (see StubServer): the sample conference
 * read from the data file (stubs/server/sample-conference.json) and kept in memory while the server
 * runs. Every table row carries the time it last changed, so replies can honour the timestamp a
 * client sends.
 */
package com.solnovik.confpal.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SampleConference {

    /** The file the server reads when it is given no other. */
    static final String DEFAULT_FILE = "stubs/server/sample-conference.json";

    /** One table of the data file; url is null for state that is not served as a table. */
    static final class Table {
        final String root;
        final String url;
        final boolean full;
        final List<Row> rows = new ArrayList<>();

        Table(String root, String url, boolean full) {
            this.root = root;
            this.url = url;
            this.full = full;
        }
    }

    static final class Row {
        final JSONObject obj;
        long changed;

        Row(JSONObject obj, long changed) {
            this.obj = obj;
            this.changed = changed;
        }
    }

    final JSONObject file;
    final Map<String, Table> tables = new LinkedHashMap<>();
    final long started = System.currentTimeMillis();

    SampleConference(JSONObject file) throws JSONException {
        this.file = file;
        JSONObject t = file.getJSONObject("tables");
        for (Iterator<String> it = t.keys(); it.hasNext();) {
            String root = it.next();
            JSONObject def = t.getJSONObject(root);
            Table table = new Table(root, def.optString("url", null), def.optBoolean("full"));
            JSONArray rows = def.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (table.url != null && !row.has("status")) {
                    row.put("status", 1);
                }
                table.rows.add(new Row(row, started));
            }
            tables.put(root, table);
        }
    }

    /** Reads the file at path; with no path, the data file on the class path or DEFAULT_FILE. */
    static SampleConference load(String path) throws IOException, JSONException {
        String text;
        if (path != null) {
            text = Files.readString(Paths.get(path), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = SampleConference.class.getResourceAsStream("/sample-conference.json")) {
                Path file = Paths.get(DEFAULT_FILE);
                text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : Files.readString(file, StandardCharsets.UTF_8);
            }
        }
        return new SampleConference(new JSONObject(text));
    }

    JSONObject conference() throws JSONException {
        return file.getJSONArray("conferences").getJSONObject(0);
    }

    int confId() throws JSONException {
        return conference().getInt("id");
    }

    /** The conference of the data file with this id, or null. */
    JSONObject conference(int id) throws JSONException {
        JSONArray confs = file.getJSONArray("conferences");
        for (int i = 0; i < confs.length(); i++) {
            if (confs.getJSONObject(i).getInt("id") == id) {
                return confs.getJSONObject(i);
            }
        }
        return null;
    }

    /** Rows of conference id: those naming it in confId, and those naming none when it is the first. */
    Predicate<JSONObject> ofConference(int id) throws JSONException {
        int first = confId();
        return o -> o.optInt("confId", first) == id;
    }

    Table table(String root) {
        return tables.get(root);
    }

    List<JSONObject> rows(String root) {
        List<JSONObject> list = new ArrayList<>();
        for (Row r : tables.get(root).rows) {
            list.add(r.obj);
        }
        return list;
    }

    List<JSONObject> find(String root, Predicate<JSONObject> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows(root)) {
            if (p.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    JSONObject first(String root, Predicate<JSONObject> p) {
        List<JSONObject> l = find(root, p);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject byId(String root, int id) {
        return first(root, o -> o.optInt("id") == id);
    }

    JSONObject user(int id) {
        return byId("users", id);
    }

    static String fullName(JSONObject user) {
        return user == null ? "" : (user.optString("firstName") + " " + user.optString("lastName")).trim();
    }

    /** Adds row with the next free id (unless it has one) and marks it changed now. */
    JSONObject add(String root, JSONObject row) throws JSONException {
        Table t = tables.get(root);
        if (!row.has("id")) {
            int max = 0;
            for (Row r : t.rows) {
                max = Math.max(max, r.obj.optInt("id"));
            }
            row.put("id", max + 1);
        }
        if (t.url != null && !row.has("status")) {
            row.put("status", 1);
        }
        t.rows.add(new Row(row, System.currentTimeMillis()));
        return row;
    }

    /** Marks row (already in the table root) as changed now. */
    void touch(String root, JSONObject row) {
        for (Row r : tables.get(root).rows) {
            if (r.obj == row) {
                r.changed = System.currentTimeMillis();
            }
        }
    }

    void remove(String root, JSONObject row) {
        tables.get(root).rows.removeIf(r -> r.obj == row);
    }

    /** The rows changed at or after since (every row when since is 0; full tables always whole). */
    JSONArray since(String root, long since, Predicate<JSONObject> p) {
        Table t = tables.get(root);
        JSONArray a = new JSONArray();
        for (Row r : t.rows) {
            if ((t.full || r.changed >= since) && p.test(r.obj)) {
                a.put(r.obj);
            }
        }
        return a;
    }

    /** How many rows of the served tables (those p takes) changed at or after since. */
    int changesSince(long since, Predicate<JSONObject> p) {
        int n = 0;
        for (Table t : tables.values()) {
            if (t.url != null) {
                for (Row r : t.rows) {
                    if (r.changed >= since && p.test(r.obj)) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    // ---- times: the server speaks "yyyy-MM-dd HH:mm:ss" in local time, as the app stores it

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    /** A time a client sent back, in milliseconds; 0 (everything) when empty or unreadable. */
    static long parse(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
