// Stand-in for the app's backend server, which cannot be had here.
// One request: query parameters, form fields, and the JSON body when the content type is JSON.
// Multipart bodies are kept raw (body, contentType); MyApi.multipart parses them.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;          // after /api/
    public final String contentType;   // "" when none
    public final byte[] body;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final JsonObject json;      // null unless the body is a JSON object

    public Request(String method, String path, String rawQuery, String contentType, byte[] body) throws Refusal {
        this.method = method;
        this.path = path;
        this.contentType = contentType == null ? "" : contentType.toLowerCase();
        this.body = body == null ? new byte[0] : body;
        this.query = decode(rawQuery);
        this.form = this.contentType.startsWith("application/x-www-form-urlencoded")
                ? decode(new String(this.body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        JsonObject j = null;
        if (this.contentType.contains("json") && this.body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(this.body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) j = e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw Refusal.bad("请求体不是合法的JSON");
            }
        }
        this.json = j;
    }

    /** A request built in Java (tests): the given name/value pairs as query parameters. */
    public static Request of(String path, String... nameValues) throws Refusal {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (q.length() > 0) q.append('&');
            q.append(enc(nameValues[i])).append('=').append(enc(nameValues[i + 1]));
        }
        return new Request("GET", path, q.toString(), "", null);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    /** The named value from the query, then the form, then the JSON body; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.has(name)) {
            JsonElement e = json.get(name);
            if (e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    /** The named value, refusing with 400 "<name>不能为空" when it is missing or empty. */
    public String required(String name) throws Refusal {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) throw Refusal.bad(name + "不能为空");
        return v.trim();
    }

    /** The named value as an int, or def when absent; 400 "<name>格式不正确" when not a number. */
    public int intParam(String name, int def) throws Refusal {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw Refusal.bad(name + "格式不正确");
        }
    }

    /** For the log: method, path and the parameters received. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(method).append(' ').append(path);
        if (!query.isEmpty()) s.append(" query=").append(query);
        if (!form.isEmpty()) s.append(" form=").append(form);
        if (json != null) s.append(" json=").append(json);
        else if (body.length > 0 && form.isEmpty()) s.append(" body=").append(contentType).append(", ").append(body.length).append(" bytes");
        return s.toString();
    }
}
