// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of 找车 and of my contacts (常用车): truck/query, user/query, user/detail, user/invite,
// user/contact/save, user/contact/delete, user/contact/upload, friend/save, friend/get; and of my
// cargo: cargo/list, cargo/push, cargo/truck/contact. Lists come 10 to a page, page 1 first.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class FindCarApi {
    /** The "any" option of the filter's groups, which filters nothing. */
    static final String ANY = "不限";
    /** The sort label that puts the best-rated drivers first. */
    static final String SORT_BY_PRAISE = "好评优先";

    static void register(StandInServer s) {
        Store st = s.store;

        // Open to everyone; a logged-in user sees their remarks.
        s.on("truck/query", r -> {
            UserRecord me = viewer(st, r);
            String from = r.param("startCity");
            String to = r.param("endCity");
            List<String> options = MoneyApi.split(r.param("sortS"));
            options.removeIf(ANY::equals);
            List<UserRecord> found = st.drivers().stream()
                    .filter(d -> MoneyApi.blank(from) || MoneyApi.split(d.route).contains(from.trim()))
                    .filter(d -> MoneyApi.blank(to) || MoneyApi.split(d.route).contains(to.trim()))
                    .filter(d -> options.isEmpty() || st.trucks(d.userId).stream()
                            .anyMatch(t -> Arrays.asList(t.truckType, t.boxType).containsAll(options)))
                    .collect(Collectors.toList());
            if (SORT_BY_PRAISE.equals(r.param("sortCar"))) {
                found.sort(Comparator.comparingDouble((UserRecord d) -> d.praiseRate).reversed());
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (UserRecord d : MoneyApi.page(found, r.intParam("page", 1))) out.add(card(st, d, remark(st, me, d)));
            return out;
        });

        s.on("user/query", r -> {
            UserRecord me = st.requireUser(r);
            String phone = r.param("phone");
            if (!Store.isPhone(phone)) throw Refusal.bad("手机号格式不正确");
            UserRecord d = st.user(phone);
            return d == null || d.role != 2 ? null : card(st, d, remark(st, me, d));
        });

        s.on("user/detail", r -> {
            UserRecord me = st.requireUser(r);
            UserRecord d = target(st, r);
            return detail(st, d, me);
        });

        s.on("user/invite", r -> {
            UserRecord me = st.requireUser(r);
            List<String> phones = MoneyApi.split(r.param("phones"));
            if (phones.isEmpty()) throw Refusal.bad("phones不能为空");
            for (String p : phones) if (!Store.isPhone(p)) throw Refusal.bad("手机号格式不正确: " + p);
            for (String p : phones) if (st.user(p) == null) st.inviteBySms(me, p);
            return null;
        });

        s.on("user/contact/save", r -> {
            UserRecord me = st.requireUser(r);
            UserRecord d = target(st, r);
            if (d == me) throw Refusal.bad("不能添加自己");
            st.addContact(me.userId, d.userId, remark(st, me, d));
            return null;
        });

        s.on("user/contact/delete", r -> {
            UserRecord me = st.requireUser(r);
            if (!st.removeContact(me.userId, target(st, r).userId)) throw Refusal.bad("对方不是您的常用车");
            return null;
        });

        // Each registered driver among the numbers becomes a contact; the other numbers are left.
        s.on("user/contact/upload", r -> {
            UserRecord me = st.requireUser(r);
            for (String p : MoneyApi.split(r.param("phones"))) {
                UserRecord d = st.user(p);
                if (d != null && d.role == 2 && d != me) st.addContact(me.userId, d.userId, remark(st, me, d));
            }
            return null;
        });

        s.on("friend/save", r -> {
            UserRecord me = st.requireUser(r);
            UserRecord d = target(st, r);
            String remark = r.param("remarkName");
            st.addContact(me.userId, d.userId, remark == null ? "" : remark.trim());
            return null;
        });

        s.on("friend/get", r -> {
            UserRecord me = st.requireUser(r);
            UserRecord d = target(st, r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("targetUserId", d.userId);
            m.put("remarkName", remark(st, me, d));
            return m;
        });

        // My cargo by step: "offering" the open ones, "offered" the rest; newest first.
        s.on("cargo/list", r -> {
            UserRecord me = st.requireUser(r);
            String step = r.param("step");
            List<CargoRecord> mine = st.cargos().stream()
                    .filter(c -> c.userId == me.userId)
                    .filter(c -> step == null || c.isOffering() == "offering".equals(step))
                    .sorted(Comparator.comparingLong((CargoRecord c) -> c.createTime).reversed())
                    .collect(Collectors.toList());
            return MoneyApi.page(mine, r.intParam("page", 1));
        });

        s.on("cargo/push", r -> {
            CargoRecord c = myCargo(st, r);
            if (!c.isOffering()) throw Refusal.bad("该货源已不能邀请司机");
            List<UserRecord> drivers = new ArrayList<>();
            for (String id : MoneyApi.split(r.param("truckUserIds"))) drivers.add(driver(st, id));
            if (drivers.isEmpty()) throw Refusal.bad("truckUserIds不能为空");
            for (UserRecord d : drivers) st.pushCargo(c, d);
            return null;
        });

        s.on("cargo/truck/contact", r -> {
            CargoRecord c = myCargo(st, r);
            st.callAboutCargo(c, driver(st, r.required("truckUserId")));
            return null;
        });
    }

    /** The user a request acts for, or null when nobody is logged in. */
    static UserRecord viewer(Store st, Request r) {
        try {
            return st.requireUser(r);
        } catch (Refusal e) {
            return null;
        }
    }

    /** The remark the viewer gave the user, "" when none or not logged in. */
    static String remark(Store st, UserRecord viewer, UserRecord u) {
        return viewer == null ? "" : st.contacts(viewer.userId).getOrDefault(u.userId, "");
    }

    static UserRecord target(Store st, Request r) throws Refusal {
        UserRecord u = st.userById(r.intParam("targetUserId", 0));
        if (u == null) throw Refusal.bad("用户不存在");
        return u;
    }

    static UserRecord driver(Store st, String id) throws Refusal {
        UserRecord d;
        try {
            d = st.userById(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            d = null;
        }
        if (d == null || d.role != 2) throw Refusal.bad("司机不存在");
        return d;
    }

    static CargoRecord myCargo(Store st, Request r) throws Refusal {
        UserRecord me = st.requireUser(r);
        CargoRecord c = st.cargo(r.intParam("cargoId", 0));
        if (c == null || c.userId != me.userId) throw Refusal.bad("货源不存在");
        return c;
    }

    /** A driver as a row of a list (the app's ContactCarTruckList). */
    static Map<String, Object> card(Store st, UserRecord u, String remark) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", u.userId);
        row.put("nickname", u.nickname);
        row.put("head", u.head);
        row.put("phone", u.phone);
        row.put("remarkName", remark);
        row.put("idCardStatus", u.idCardStatus);
        row.put("route", u.route);
        List<Map<String, Object>> trucks = new ArrayList<>();
        for (TruckRecord t : st.trucks(u.userId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", t.name);
            m.put("boxType", t.boxType);
            trucks.add(m);
        }
        row.put("truckList", trucks);
        return row;
    }

    /** A user's profile as the viewer sees it (the app's OtherPerson). */
    static Map<String, Object> detail(Store st, UserRecord u, UserRecord viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isContact", st.contacts(viewer.userId).containsKey(u.userId) ? 1 : 0);
        m.put("head", u.head);
        m.put("nickname", u.nickname);
        m.put("remarkName", remark(st, viewer, u));
        m.put("phone", u.phone);
        m.put("transitCount", u.transitCount);
        m.put("driverLicenceYear", u.driverLicenceYear);
        m.put("praiseRate", u.praiseRate);
        if (!u.signature.isEmpty()) m.put("signature", u.signature);
        if (!u.location.isEmpty()) m.put("location", u.location);
        if (u.lng != 0 || u.lat != 0) m.put("lnglat", u.lng + "," + u.lat);
        m.put("route", u.route);
        List<TruckRecord> trucks = st.trucks(u.userId);
        if (!trucks.isEmpty()) m.put("truckName", trucks.get(0).name);
        m.put("truckList", trucks);
        List<Map<String, Object>> carrying = new ArrayList<>();
        for (CargoRecord c : st.cargos()) {
            if (c.truckUserId == u.userId && (c.status == 2 || c.status == 3)) {
                carrying.add(Map.of("fromCity", c.fromCity, "toCity", c.toCity));
            }
        }
        m.put("dongTransitList", carrying);
        return m;
    }
}
