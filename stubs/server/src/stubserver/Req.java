// Stand-in for the app's lost web service: one parsed request. Parameters from the query
// string, a form body, a JSON body (RequestParams with the JSON streamer, or a raw JSON
// entity) and multipart string parts all end up in one JsonObject; multipart files apart.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    static final class Part {
        final String filename;
        final byte[] bytes;
        Part(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    final String method;
    final String path;        // normalized: no double or trailing slashes
    final String[] seg;       // decoded path segments
    final JsonObject p = new JsonObject();
    final Map<String, Part> files = new HashMap<>();

    Req(String method, URI uri, String contentType, byte[] body) {
        this.method = method.toUpperCase();
        String raw = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/+", "/");
        if (raw.length() > 1 && raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
        List<String> parts = new ArrayList<>();
        StringBuilder norm = new StringBuilder();
        for (String s : raw.split("/")) {
            if (s.isEmpty()) continue;
            String d = URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            parts.add(d);
            norm.append('/').append(d);
        }
        path = norm.length() == 0 ? "/" : norm.toString();
        seg = parts.toArray(new String[0]);
        form(uri.getRawQuery());
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (body.length == 0) return;
        if (ct.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (m.find()) multipart(body, m.group(1));
        } else if (ct.startsWith("application/json") || (!ct.contains("form") && body[0] == '{')) {
            JsonElement j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (j.isJsonObject()) for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            p.addProperty(k, v);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, content));
                else p.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- typed access ----

    String str(String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    int num(String k, int dflt) {
        try { return Integer.parseInt(str(k).trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** An object parameter, sent either as JSON or as a JSON string inside a form field. */
    JsonObject obj(String k) {
        JsonElement e = json(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    JsonArray arr(String k) {
        JsonElement e = json(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private JsonElement json(String k) {
        JsonElement e = p.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            try { return JsonParser.parseString(e.getAsString()); } catch (RuntimeException ex) { return null; }
        }
        return e;
    }
}
