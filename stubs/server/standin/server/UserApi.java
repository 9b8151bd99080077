// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of accounts and profiles: sms/send, user/login, user/info, user/info/save, user/center.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserApi {
    /** Fields of UserRecord a client may set through user/info/save; the rest are the server's. */
    static final Set<String> EDITABLE = Set.of("nickname", "head", "sex", "signature", "post", "role",
            "lng", "lat", "location", "city", "receiveCargoPush", "route");

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("sms/send", r -> {
            st.sendSms(r.param("phone"));
            return null;
        });

        s.on("user/login", r -> {
            String phone = r.param("phone");
            if (!Store.isPhone(phone)) throw Refusal.bad("手机号格式不正确");
            st.checkSms(phone, r.required("code"));
            int role = r.intParam("role", 1);
            UserRecord u = st.login(phone);
            u.role = role;
            return userBean(u);
        });

        s.on("user/info/save", r -> {
            UserRecord u = st.requireUser(r);
            if (r.json != null) saveFields(u, r);
            return null;
        });

        s.on("user/center", r -> userCenter(st, st.requireUser(r)));

        s.on("user/info", r -> userInfo(st.requireUser(r)));
    }

    /** Copies the editable fields present in the JSON body onto the user, all or none. */
    static void saveFields(UserRecord u, Request r) throws Refusal {
        Map<Field, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
            if (!EDITABLE.contains(e.getKey()) || e.getValue().isJsonNull()) continue;
            try {
                Field f = UserRecord.class.getField(e.getKey());
                Object v = StandInServer.GSON.fromJson(e.getValue(), f.getType());
                if (v == null) continue;
                if (f.getName().equals("nickname") && v.toString().trim().isEmpty()) throw Refusal.bad("昵称不能为空");
                values.put(f, v);
            } catch (NoSuchFieldException | JsonParseException | NumberFormatException ex) {
                throw Refusal.bad(e.getKey() + "格式不正确");
            }
        }
        try {
            for (Map.Entry<Field, Object> e : values.entrySet()) e.getKey().set(u, e.getValue());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The logged-in user as the app's User bean, as user/login and user/phone/rebind answer it. */
    static Map<String, Object> userBean(UserRecord u) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("token", u.token);
        user.put("userId", u.userId);
        user.put("nickname", u.nickname);
        user.put("phone", u.phone);
        user.put("head", u.head);
        user.put("role", u.role);
        return user;
    }

    /** The user's profile as the app's UserData bean. */
    static Map<String, Object> userInfo(UserRecord u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("phone", u.phone);
        m.put("nickname", u.nickname);
        m.put("head", u.head);
        m.put("sex", u.sex);
        m.put("signature", u.signature);
        m.put("post", u.post);
        m.put("auth", MyApi.auth(u));
        return m;
    }

    /**
     * The user as the app's UserCenter bean: the posted cargo and each to-do count as 我的订单's tab
     * that its badge opens counts them.
     */
    static Map<String, Object> userCenter(Store st, UserRecord u) {
        List<TransitRecord> transits = st.transitsOf(u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.name);
        m.put("nickname", u.nickname);
        m.put("head", u.head);
        m.put("praiseRate", u.praiseRate);
        m.put("balance", u.balance);
        m.put("deposit", u.deposit);
        m.put("point", u.point);
        m.put("cargoCount", FindCarApi.cargoCount(st, u));
        m.put("successRate", u.successRate);
        m.put("transitCount", u.transitCount);
        m.put("doingTransitCount", count(transits, TransitRecord.IN_TRANSIT));
        m.put("todoDepartCount", count(transits, TransitRecord.WAIT_DEPART));
        m.put("todoConfirmCount", transits.stream().filter(OrderApi::waitsForDriver).count());
        m.put("todoPayCount", count(transits, TransitRecord.TO_PAY));
        m.put("todoCommentCount", count(transits, TransitRecord.TO_COMMENT));
        m.put("driverLicenceYear", u.driverLicenceYear);
        m.put("receiveCargoPush", u.receiveCargoPush);
        m.put("route", u.route);
        m.put("corpStatus", u.corpStatus);
        m.put("idCardStatus", u.idCardStatus);
        m.put("driverStatus", u.driverStatus);
        m.put("phoneViewLimit", u.phoneViewLimit);
        return m;
    }

    private static long count(List<TransitRecord> transits, int status) {
        return transits.stream().filter(t -> t.status == status).count();
    }
}
