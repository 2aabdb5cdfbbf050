package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in servers: loads the data files (stubs/data/*.json) and reads and builds JSON trees.
 * The folder is taken from -Dstubs.data, else ./stubs/data, else the class path (stubs/data/).
 */
public class Data {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The wall clock in unix seconds. Read through java.time so that it stays the real time when
     * the servers run inside a Robolectric sandbox, whose instrumentation redirects direct
     * System.currentTimeMillis() calls to the shadow clock.
     */
    public static long now() {
        return Instant.now().getEpochSecond();
    }

    public static JsonObject load(String name) {
        String dir = System.getProperty("stubs.data");
        try {
            if (dir != null) {
                return parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
            }
            File local = new File("stubs/data", name);
            if (local.isFile()) {
                return parse(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
            }
            InputStream in = Data.class.getClassLoader().getResourceAsStream("stubs/data/" + name);
            if (in == null) throw new IllegalStateException("data file not found: " + name);
            return parse(new String(Exchange.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    public static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String key) {
        return toInt(s(o, key));
    }

    public static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String v) {
        if (v == null) return 0;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** Builds an object from key, value pairs; values are put as numbers, strings or trees. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2) put(o, (String) kv[n], kv[n + 1]);
        return o;
    }

    public static void put(JsonObject o, String key, Object v) {
        if (v == null) o.add(key, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.add(key, new JsonPrimitive((Number) v));
        else if (v instanceof Boolean) o.add(key, new JsonPrimitive((Boolean) v));
        else o.addProperty(key, v.toString());
    }

    /** A request body given as JSON, flattened to strings. */
    public static void flatten(JsonObject o, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) continue;
            into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Times in the data files are relative to the moment the server loads them: "-2h", "-3d",
     * "-30m", or absolute unix seconds. Answers give unix seconds.
     */
    public static long time(String v, long now) {
        if (v == null || v.isEmpty()) return now;
        char unit = v.charAt(v.length() - 1);
        if (v.startsWith("-") || v.startsWith("+")) {
            long n = Long.parseLong(v.substring(1, Character.isDigit(unit) ? v.length() : v.length() - 1));
            long sec = unit == 'd' ? n * 86400 : unit == 'h' ? n * 3600 : unit == 'm' ? n * 60 : n;
            return v.startsWith("-") ? now - sec : now + sec;
        }
        return Long.parseLong(v);
    }

    /** Escapes a value for an XML attribute. */
    public static String xa(String v) {
        if (v == null) return "";
        StringBuilder sb = new StringBuilder(v.length() + 8);
        for (int n = 0; n < v.length(); n++) {
            char c = v.charAt(n);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default:
                    if (c >= 0x20 || c == 0x9) sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Writes the primitive members of an object as XML attributes. */
    public static String attrs(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || !v.isJsonPrimitive()) continue;
            sb.append(' ').append(e.getKey()).append("=\"").append(xa(v.getAsString())).append('"');
        }
        return sb.toString();
    }

    public static String html(String v) {
        return xa(v);
    }
}
