// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of the 我的 screens: upload/image (and the files it keeps, under /api/file/<n>),
// user/auth/idcard, user/auth/corp, user/phone/rebind, version/check, user/feedback/save.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MyApi {
    /** Verification statuses of UserRecord. */
    static final int NONE = 0, PASSED = 1, IN_REVIEW = 2, FAILED = -1;

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("upload/image", r -> {
            st.requireUser(r);
            Part file = multipart(r).get("file");
            if (file == null || file.bytes.length == 0) throw Refusal.bad("文件不能为空");
            int n = st.putFile(file.filename, file.bytes);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("imageUrl", s.baseUrl() + "file/" + n);
            return m;
        });

        s.on("user/auth/idcard", r -> {
            UserRecord u = st.requireUser(r);
            st.idCardAuths.put(u.userId, fields(r, "idCardName", "idCardNo", "idCardImageA", "idCardImageB"));
            u.idCardStatus = IN_REVIEW;
            return null;
        });

        s.on("user/auth/corp", r -> {
            UserRecord u = st.requireUser(r);
            st.corpAuths.put(u.userId, fields(r, "corpLicenceType", "corpRole", "corpName", "corpLicenceImage"));
            u.corpStatus = IN_REVIEW;
            return null;
        });

        s.on("user/phone/rebind", r -> {
            UserRecord u = st.requireUser(r);
            String phone = r.param("phone");
            if (!Store.isPhone(phone)) throw Refusal.bad("手机号格式不正确");
            st.checkSms(phone, r.required("code"));
            st.rebindPhone(u, phone);
            return UserApi.userBean(u);
        });

        s.on("version/check", r -> st.version(r.intParam("role", 1)));

        s.on("user/feedback/save", r -> {
            UserRecord u = st.requireUser(r);
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) throw Refusal.bad("内容不能为空");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", u.userId);
            f.put("transitId", r.param("transitId") == null ? "" : r.param("transitId"));
            f.put("content", content);
            st.feedbacks.add(f);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(st.feedbacks.size()));
            return m;
        });
    }

    /** The user's verification statuses as the app reads them: "1" passed, "0" in review, "-1" failed, "" none. */
    static Map<String, String> auth(UserRecord u) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("idCardStatus", appStatus(u.idCardStatus));
        m.put("corpStatus", appStatus(u.corpStatus));
        return m;
    }

    private static String appStatus(int status) {
        switch (status) {
            case PASSED: return "1";
            case IN_REVIEW: return "0";
            case FAILED: return "-1";
            default: return "";
        }
    }

    /** The named values, each required. */
    private static Map<String, String> fields(Request r, String... names) throws Refusal {
        Map<String, String> m = new LinkedHashMap<>();
        for (String name : names) m.put(name, r.required(name));
        return m;
    }

    /** GET /api/file/<n>: the bytes of an uploaded file, or 404. */
    static void serveFile(StandInServer s, HttpExchange ex) throws IOException {
        byte[] bytes = null;
        String name = null;
        try {
            int n = Integer.parseInt(ex.getRequestURI().getPath().substring("/api/file/".length()));
            bytes = s.store.file(n);
            name = s.store.fileName(n);
        } catch (NumberFormatException ignored) {
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String lower = name == null ? "" : name.toLowerCase();
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] bytes;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by name; 400 when the body is not one. */
    static Map<String, Part> multipart(Request r) throws Refusal {
        Matcher b = BOUNDARY.matcher(r.contentType);
        if (!r.contentType.startsWith("multipart/") || !b.find()) throw Refusal.bad("请求体不是multipart");
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        // The body's first line is the delimiter, in the boundary's own case (Request lowers the type's).
        int firstLine = body.indexOf("\r\n");
        String delimiter = firstLine < 0 ? "" : body.substring(0, firstLine);
        if (!delimiter.equalsIgnoreCase("--" + b.group(1))) throw Refusal.bad("multipart格式不正确");
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = body.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (body.startsWith("--", start)) break;
            int headersEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) throw Refusal.bad("multipart格式不正确");
            String headers = body.substring(start, headersEnd);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Part p = new Part();
                Matcher filename = FILENAME.matcher(headers);
                p.filename = filename.find() ? filename.group(1) : null;
                p.bytes = body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), p);
            }
            at = next + 2;
        }
        return parts;
    }
}
