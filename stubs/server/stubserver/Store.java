package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The in-memory store of the server stand-in: named collections of JSON records keyed by their
 * {@code id} (kept as a string; numbers in requests are compared by value). It also holds the
 * query rules every list, page and count call shares: {@link #matches} and {@link #page}.
 * All methods lock the store; callers that read and then write hold {@code synchronized (store)}.
 */
public final class Store {
    private final Map<String, LinkedHashMap<String, JsonObject>> data = new TreeMap<>();
    /** Values that are not collections (seed "config", issued codes, sessions). */
    public final JsonObject config = new JsonObject();
    private long nextId = 10000;

    // ---------------------------------------------------------------- records

    /** The live records of a collection, in insertion order (created on first use). */
    public synchronized LinkedHashMap<String, JsonObject> coll(String name) {
        LinkedHashMap<String, JsonObject> c = data.get(name);
        if (c == null) data.put(name, c = new LinkedHashMap<>());
        return c;
    }

    public synchronized Set<String> collections() { return new HashSet<>(data.keySet()); }

    /** Copies of all records of a collection, in insertion order. */
    public synchronized List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(name).values()) out.add(o.deepCopy());
        return out;
    }

    /** A copy of one record, or null. */
    public synchronized JsonObject get(String name, Object id) {
        JsonObject o = coll(name).get(key(id));
        return o == null ? null : o.deepCopy();
    }

    /** The live record (no copy), or null. */
    synchronized JsonObject live(String name, Object id) {
        return id == null ? null : coll(name).get(key(id));
    }

    public synchronized String newId() { return String.valueOf(nextId++); }

    /** Stores a record (a copy of it), giving it a new string id when it has none; returns the live record. */
    public synchronized JsonObject insert(String name, JsonObject rec) {
        JsonObject o = rec.deepCopy();
        if (!o.has("id") || o.get("id").isJsonNull() || key(o.get("id")).isEmpty()) o.addProperty("id", newId());
        coll(name).put(key(o.get("id")), o);
        return o;
    }

    public synchronized boolean remove(String name, Object id) { return coll(name).remove(key(id)) != null; }

    public synchronized void clear() { data.clear(); config.entrySet().clear(); nextId = 10000; }

    // ---------------------------------------------------------------- queries

    /** Keys that never filter: paging, sorting, position, ranges and flags of the request itself. */
    static final Set<String> SKIP = new HashSet<>(Arrays.asList("current", "size", "pages", "total",
            "orderByDesc", "orderByAsc", "orderBy", "perms", "lat", "lon", "lng", "latitude", "longitude",
            "distance", "timeRange", "token", "key", "all", "fileSourceBiz", "accessToken", "pageNum",
            "pageSize", "appId", "versionNumber", "onlyShowPayOrderConfig", "isShowSaveData"));
    static final Pattern RANGE = Pattern.compile("(?i)(.*(time|start|end|begin)|(start|end|begin).*)");
    /** Keys whose value is searched in every text field of a record. */
    static final Set<String> KEYWORD = new HashSet<>(Arrays.asList("keyword", "keyWord", "keywords",
            "searchName", "searchKey", "searchText", "search", "searchValue", "searchContent", "queryName", "multiQuery"));

    /** Top-level body fields plus those of nested objects such as {@code searchParam}. */
    public static Map<String, JsonElement> flatten(JsonElement body) {
        Map<String, JsonElement> out = new LinkedHashMap<>();
        if (body != null && body.isJsonObject()) flatten(body.getAsJsonObject(), out);
        return out;
    }

    private static void flatten(JsonObject o, Map<String, JsonElement> out) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) flatten(e.getValue().getAsJsonObject(), out);
            else if (!out.containsKey(e.getKey())) out.put(e.getKey(), e.getValue());
        }
    }

    /**
     * Whether a record passes the filters in a request body. A key filters only when the record
     * has the field (or its singular/plural: {@code statusIn}/{@code projectIds} → {@code status}/
     * {@code projectId}, {@code projectId} → {@code projectIds}); lists match when any value
     * matches; {@code xxxLike} and the keyword keys match by substring; empty values are ignored.
     */
    public static boolean matches(JsonObject rec, JsonElement body) {
        for (Map.Entry<String, JsonElement> e : flatten(body).entrySet()) {
            String k = e.getKey();
            List<String> want = values(e.getValue());
            if (want.isEmpty() || SKIP.contains(k) || RANGE.matcher(k).matches()) continue;
            if (KEYWORD.contains(k) || k.endsWith("Like")) {
                String base = k.endsWith("Like") ? k.substring(0, k.length() - 4) : null;
                String text = base != null && has(rec, base) ? str(rec.get(base)) : allText(rec);
                if (!text.contains(want.get(0))) return false;
                continue;
            }
            String f = null;
            for (String c : new String[]{k, strip(k, "In"), strip(k, "List"), strip(k, "s"), k + "s"})
                if (c != null && has(rec, c)) { f = c; break; }
            if (f == null) continue;
            if (Collections.disjoint(values(rec.get(f)), want)) return false;
        }
        return true;
    }

    /** Whether any filter key of the body names a field of the record. */
    static boolean touches(JsonObject rec, JsonElement body) {
        for (String k : flatten(body).keySet())
            if (!SKIP.contains(k) && has(rec, k)) return true;
        return false;
    }

    /** Matching copies of a collection's records. */
    public synchronized List<JsonObject> find(String name, JsonElement body) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(name).values()) if (matches(o, body)) out.add(o.deepCopy());
        return out;
    }

    /** A PageBean of the given records: {@code current} (from 1) and {@code size} (default 10). */
    public static JsonObject page(List<JsonObject> recs, JsonElement body) {
        Map<String, JsonElement> f = flatten(body);
        int size = num(f.get("size"), 10), current = Math.max(1, num(f.get("current"), 1));
        if (size <= 0) size = 10;
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(recs.size(), current * size); i++) records.add(recs.get(i));
        JsonObject p = new JsonObject();
        p.add("records", records);
        p.addProperty("total", recs.size());
        p.addProperty("size", size);
        p.addProperty("current", current);
        p.addProperty("pages", (recs.size() + size - 1) / size);
        return p;
    }

    // ---------------------------------------------------------------- value helpers

    /** The normalised string form of an id or value: 5, 5.0 and "5" are all "5"; true is "1". */
    public static String key(Object v) {
        if (v == null) return "";
        if (v instanceof JsonElement) {
            JsonElement e = (JsonElement) v;
            if (e.isJsonNull()) return "";
            if (!e.isJsonPrimitive()) return e.toString();
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean() ? "1" : "0";
            if (p.isNumber()) return key(p.getAsNumber());
            v = p.getAsString();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        String s = v.toString().trim();
        if (s.equals("true")) return "1";
        if (s.equals("false")) return "0";
        if (s.matches("-?\\d+\\.0+")) return s.substring(0, s.indexOf('.'));
        return s;
    }

    /** The values of a field or filter: array elements, or a comma list, normalised with {@link #key}. */
    public static List<String> values(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull() || e.isJsonObject()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(key(x));
            return out;
        }
        for (String s : key(e).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static boolean has(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull(); }

    static String strip(String k, String suffix) {
        return k.endsWith(suffix) && k.length() > suffix.length() ? k.substring(0, k.length() - suffix.length()) : null;
    }

    public static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonElement e, int def) {
        try { return e == null || e.isJsonNull() ? def : (int) Double.parseDouble(str(e)); } catch (NumberFormatException x) { return def; }
    }

    private static String allText(JsonObject o) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getValue().isJsonPrimitive()) b.append(e.getValue().getAsString()).append('\u0001');
        return b.toString();
    }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static JsonElement nul() { return JsonNull.INSTANCE; }
}
