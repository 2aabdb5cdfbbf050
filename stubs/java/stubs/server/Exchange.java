package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in servers: one request as the handlers see it. Reads the query string, the body
 * (url-encoded form, multipart parts or raw bytes) and the cookies, and writes the answer.
 */
public class Exchange {

    /** One part of a multipart/form-data body. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public final HttpExchange http;
    public final String method;
    public final String path;
    public final String host;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    public final Map<String, String> cookies = new LinkedHashMap<String, String>();
    public final List<Part> parts = new ArrayList<Part>();
    public final byte[] body;
    private final List<String> setCookies = new ArrayList<String>();

    public Exchange(HttpExchange http) throws IOException {
        this.http = http;
        this.method = http.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = http.getRequestURI().getRawPath() == null ? "/" : decode(http.getRequestURI().getRawPath());
        String h = http.getRequestHeaders().getFirst("Host");
        if (h == null) h = "";
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h.toLowerCase(Locale.ROOT);
        parseUrlEncoded(http.getRequestURI().getRawQuery(), query);
        this.body = readAll(http.getRequestBody());
        List<String> cookieHeaders = http.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String c : String.join(";", cookieHeaders).split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        String type = contentType();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(type);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    public String contentType() {
        String t = http.getRequestHeaders().getFirst("Content-Type");
        return t == null ? "" : t.toLowerCase(Locale.ROOT);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Form field, then query parameter. */
    public String param(String name) {
        String v = form.get(name);
        if (v == null) v = query.get(name);
        if (v == null) {
            for (Part p : parts) {
                if (name.equals(p.name) && p.filename == null) return new String(p.data, StandardCharsets.UTF_8);
            }
        }
        return v;
    }

    public Part filePart() {
        for (Part p : parts) {
            if (p.filename != null) return p;
        }
        return parts.isEmpty() ? null : parts.get(0);
    }

    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
    }

    public void send(int code, String contentType, byte[] data) throws IOException {
        for (String c : setCookies) http.getResponseHeaders().add("Set-Cookie", c);
        http.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method)) {
            http.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            http.sendResponseHeaders(code, -1);
        } else {
            http.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            OutputStream os = http.getResponseBody();
            os.write(data);
            os.close();
        }
        http.close();
    }

    public void send(int code, String contentType, String text) throws IOException {
        send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public void json(String text) throws IOException {
        send(200, "application/json; charset=utf-8", text);
    }

    public void xml(String text) throws IOException {
        send(200, "text/xml; charset=utf-8", text);
    }

    public void html(String text) throws IOException {
        send(200, "text/html; charset=utf-8", text);
    }

    public void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", "not found: " + path);
    }

    /** Answers a byte range request (used by the downloads that resume) or the whole body. */
    public void sendMedia(String contentType, byte[] data) throws IOException {
        String range = http.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            // A suffix range such as "bytes=-500" is read here as bytes 0 to 500, while HTTP
            // defines it as the last 500 bytes. Only one range is served, and a malformed number
            // throws instead of being ignored.
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : data.length - 1;
            if (start >= data.length) {
                http.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, contentType, new byte[0]);
                return;
            }
            end = Math.min(end, data.length - 1);
            byte[] slice = new byte[end - start + 1];
            System.arraycopy(data, start, slice, 0, slice.length);
            http.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            http.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(206, contentType, slice);
            return;
        }
        http.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(200, contentType, data);
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        in.close();
        return bos.toByteArray();
    }

    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = http.getRequestHeaders().getFirst("Content-Type").substring(b + 9).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            int dataEnd = next - 2 >= dataStart ? next - 2 : next;
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerAttr(line, "name");
                    part.filename = headerAttr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            parts.add(part);
            if (part.filename == null && part.name != null) form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private int skipLine(int i) {
        while (i < body.length && body[i] != '\n') i++;
        return i + 1;
    }

    private static String headerAttr(String line, String attr) {
        String lower = line.toLowerCase(Locale.ROOT);
        int i = lower.indexOf("; " + attr + "=");
        if (i < 0) i = lower.indexOf(";" + attr + "=");
        if (i < 0) return null;
        int s = line.indexOf('=', i) + 1;
        if (s < line.length() && line.charAt(s) == '"') {
            int e = line.indexOf('"', s + 1);
            return line.substring(s + 1, e < 0 ? line.length() : e);
        }
        int e = line.indexOf(';', s);
        return line.substring(s, e < 0 ? line.length() : e).trim();
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
