// Stand-in for the app's backend: one parsed HTTP request (query, form body and multipart parts).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Request {
    /** A multipart part that carried a file. */
    public static class Part {
        public String name, fileName;
        public byte[] bytes;
    }

    public String method, host, path;
    /** Header names in lower case. */
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Query, form and multipart text fields, URL-decoded as UTF-8. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts by field name. */
    public final Map<String, Part> files = new LinkedHashMap<>();
    public byte[] body = new byte[0];

    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or "" when it is missing. */
    public String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /**
     * The page of rows asked for by pageNumber (1-based; "0" or none means the first page) and
     * limit (12 when missing); empty past the end.
     */
    public <T> List<T> page(List<T> rows) {
        int page = Math.max(1, toInt(param("pageNumber"), 1));
        int limit = Math.max(1, toInt(param("limit"), 12));
        int from = Math.min(rows.size(), (page - 1) * limit);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Reads one request from the stream; null at the end of the stream. */
    static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] first = line.split(" ");
        Request r = new Request();
        r.method = first[0].toUpperCase(Locale.ROOT);
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        String target = first.length > 1 ? first[1] : "/";
        if ("CONNECT".equals(r.method)) {
            r.host = target.split(":")[0];
            r.path = "";
            return r;
        }
        URI uri = URI.create(target);
        r.host = uri.getHost() != null ? uri.getHost() : String.valueOf(r.headers.get("host")).split(":")[0];
        r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (uri.getRawQuery() != null) parseForm(uri.getRawQuery(), r.params);
        r.body = readBody(in, r.headers);
        String type = String.valueOf(r.headers.get("content-type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            r.parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return r;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** Reads a CRLF-terminated line byte by byte, so that nothing after the head is consumed. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // drop CRLF
            String disposition = "";
            for (String h : head.split("\r\n")) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = h;
            }
            String name = attribute(disposition, "name"), fileName = attribute(disposition, "filename");
            if (fileName == null) {
                params.put(name == null ? "" : name, new String(content, StandardCharsets.UTF_8));
            } else {
                Part p = new Part();
                p.name = name;
                p.fileName = fileName;
                p.bytes = content;
                files.put(name, p);
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        for (String item : head.split(";")) {
            String t = item.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet());
    }
}
