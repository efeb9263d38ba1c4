package cn.briletia.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's own server (test scope): what the server keeps. Named tables of JSON
 * rows; insert gives each row an id under the table's id field. Rows come from what the app sends
 * and from the run's own input (a seed file or a test's calls to insert/put).
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> nextIds = new LinkedHashMap<>();
    private final Map<String, JsonElement> values = new LinkedHashMap<>();
    private String host = "";

    /** The server's own address, which "${host}" in a seed stands for (http://127.0.0.1:PORT). */
    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a copy of the row; a missing or zero idField gets the next id. Returns the stored row. */
    public synchronized JsonObject insert(String table, String idField, JsonObject row) {
        JsonObject copy = row.deepCopy();
        int next = nextIds.getOrDefault(table, 1);
        if (!copy.has(idField) || copy.get(idField).isJsonNull() || copy.get(idField).getAsInt() == 0) {
            copy.addProperty(idField, next);
        }
        nextIds.put(table, Math.max(next, copy.get(idField).getAsInt() + 1));
        table(table).add(copy);
        return copy;
    }

    public synchronized JsonObject find(String table, String idField, int id) {
        for (JsonObject row : table(table)) {
            if (row.has(idField) && row.get(idField).getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> select(String table, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (filter.test(row)) {
                result.add(row);
            }
        }
        return result;
    }

    public synchronized boolean delete(String table, String idField, int id) {
        return table(table).removeIf(row -> row.has(idField) && row.get(idField).getAsInt() == id);
    }

    /** Copies the fields of changes into the stored row (the id stays). */
    public synchronized JsonObject update(String table, String idField, int id, JsonObject changes) {
        JsonObject row = find(table, idField, id);
        if (row == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals(idField)) {
                row.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return row;
    }

    /** A single named value (a config, a city list...). */
    public synchronized void put(String key, JsonElement value) {
        values.put(key, value.deepCopy());
    }

    public synchronized JsonElement get(String key) {
        JsonElement value = values.get(key);
        return value == null ? null : value.deepCopy();
    }

    /**
     * Loads a seed: {"tables": {"name": {"id": "id_field", "rows": [...]}}, "values": {"key": ...}}.
     * "${host}" in it is the server's own address.
     */
    public synchronized void load(String json) {
        JsonObject seed = JsonParser.parseString(json.replace("${host}", host)).getAsJsonObject();
        if (seed.has("tables")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
                JsonObject t = e.getValue().getAsJsonObject();
                String idField = t.get("id").getAsString();
                JsonArray rows = t.getAsJsonArray("rows");
                for (JsonElement row : rows) {
                    insert(e.getKey(), idField, row.getAsJsonObject());
                }
            }
        }
        if (seed.has("values")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("values").entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void loadFile(Path file) throws IOException {
        load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
