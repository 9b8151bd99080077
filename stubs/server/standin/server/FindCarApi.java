// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of 找车 and of my contacts (常用车): truck/query, user/query, user/detail, user/invite,
// user/contact/save, user/contact/delete, user/contact/upload, friend/save, friend/get; and of my
// cargo: cargo/list, cargo/detail, cargo/refresh, cargo/cancel, cargo/setting, cargo/push,
// cargo/truck/contact, cargo/truck/match/list, cargo/truck/confirm.
// Lists come 10 to a page, page 1 first.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

final class FindCarApi {
    /** The "any" option of the filter's groups, which filters nothing. */
    static final String ANY = "不限";
    /** The sort label that puts the best-rated drivers first. */
    static final String SORT_BY_PRAISE = "好评优先";

    static void register(StandInServer s) {
        Store st = s.store;

        // Open to everyone; a logged-in user sees their remarks. A phone, when sent, finds that driver alone.
        s.on("truck/query", r -> {
            UserRecord me = viewer(st, r);
            String from = r.param("startCity");
            String to = r.param("endCity");
            String phone = r.param("phone");
            List<String> options = MoneyApi.split(r.param("sortS"));
            options.removeIf(ANY::equals);
            List<UserRecord> found = st.drivers().stream()
                    .filter(d -> MoneyApi.blank(from) || MoneyApi.split(d.route).contains(from.trim()))
                    .filter(d -> MoneyApi.blank(to) || MoneyApi.split(d.route).contains(to.trim()))
                    .filter(d -> MoneyApi.blank(phone) || phone.trim().equals(d.phone))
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

        // The cargo with its owner as the detail shows him (the app's GoodsDetail and its user).
        s.on("cargo/detail", r -> {
            st.requireUser(r);
            CargoRecord c = st.cargo(r.intParam("cargoId", 0));
            if (c == null) throw Refusal.bad("货源不存在");
            UserRecord owner = st.userById(c.userId);
            JsonObject o = StandInServer.GSON.toJsonTree(c).getAsJsonObject();
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", owner.userId);
            user.put("nickname", owner.nickname);
            user.put("head", owner.head);
            user.put("phone", owner.phone);
            user.put("idCardStatus", owner.idCardStatus);
            user.put("cargoCount", cargoCount(st, owner));
            user.put("praiseRate", owner.praiseRate);
            user.put("successRate", owner.successRate);
            o.add("user", StandInServer.GSON.toJsonTree(user));
            return o;
        });

        // Puts an open cargo on top of the lists again: its time becomes now.
        s.on("cargo/refresh", r -> {
            st.refreshCargo(openCargo(st, r));
            return null;
        });

        s.on("cargo/cancel", r -> {
            openCargo(st, r).status = -1;
            return null;
        });

        // 0 public, 1 private.
        s.on("cargo/setting", r -> {
            UserRecord me = st.requireUser(r);
            CargoRecord c = st.cargo(r.intParam("id", 0));
            if (c == null || c.userId != me.userId) throw Refusal.bad("货源不存在");
            int type = r.intParam("recruitType", -1);
            if (type != 0 && type != 1) throw Refusal.bad("recruitType只能是0或1");
            c.recruitType = type;
            return null;
        });

        // Drivers whose route holds both ends of the cargo and who have a truck of a box it asks
        // for (any, when it names none): those called about it first, then the rest.
        s.on("cargo/truck/match/list", r -> {
            CargoRecord c = myCargo(st, r);
            List<String> boxes = MoneyApi.split(c.boxType);
            List<Integer> called = st.calledAbout(c.id);
            Map<Integer, String> contacts = st.contacts(c.userId);
            List<Map<String, Object>> contacted = new ArrayList<>(), others = new ArrayList<>();
            for (UserRecord d : st.drivers()) {
                List<String> route = MoneyApi.split(d.route);
                if (!route.contains(c.fromCity) || !route.contains(c.toCity)) continue;
                TruckRecord t = st.trucks(d.userId).stream()
                        .filter(x -> boxes.isEmpty() || boxes.contains(x.boxType)).findFirst().orElse(null);
                if (t == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("truckUserId", d.userId);
                m.put("truckName", t.name);
                m.put("boxType", t.boxType);
                m.put("length", t.length);
                m.put("capacity", t.capacity);
                m.put("head", d.head);
                m.put("nickname", d.nickname);
                m.put("remarkName", contacts.getOrDefault(d.userId, ""));
                m.put("phone", d.phone);
                m.put("contactStatus", contacts.containsKey(d.userId) ? 1 : 0);
                if (d.lng != 0 || d.lat != 0) m.put("lnglat", d.lng + "," + d.lat);
                if (!d.location.isEmpty()) m.put("location", d.location);
                TransitRecord o = offerOf(st, c, d);
                if (o != null) {
                    m.put("offer", o.price);
                    m.put("priceUnit", o.priceUnit);
                }
                boolean isCalled = called.contains(d.userId);
                m.put("status", isCalled ? 1 : 0);
                m.put("cargoConfirmStatus", c.truckUserId == d.userId ? 1 : 0);
                (isCalled ? contacted : others).add(m);
            }
            contacted.addAll(others);
            return contacted;
        });

        // The owner chooses the driver: the cargo leaves the open ones and its transit is made, from
        // the driver's offer on it where he made one (at his price), else at the cargo's price. Either
        // starts as a new order does: 待发车, nothing confirmed yet.
        s.on("cargo/truck/confirm", r -> {
            CargoRecord c = openCargo(st, r);
            UserRecord d = driver(st, r.required("truckUserId"));
            TransitRecord t = offerOf(st, c, d);
            if (t == null) {
                t = st.addTransit(st.userById(c.userId), d);
                t.price = c.expectPrice;
                if (!c.priceUnit.isEmpty()) t.priceUnit = c.priceUnit;
            } else {
                t.status = TransitRecord.WAIT_DEPART;
                t.cargoConfirmStatus = t.truckConfirmStatus = t.cargoPriceConfirmStatus = t.truckPriceConfirmStatus = 0;
            }
            t.cargoId = String.valueOf(c.id);
            t.fromCity = c.fromCity;
            t.fromCounty = c.fromCounty;
            t.toCity = c.toCity;
            t.toCounty = c.toCounty;
            t.loadAddressList = c.loadAddressList;
            t.unloadAddressList = c.unloadAddressList;
            t.loadTime = c.loadTime;
            t.unloadTime = c.unloadTime;
            t.categoryName = c.categoryName;
            t.boxType = c.boxType;
            t.serviceTag = c.serviceTag;
            t.weightMin = c.weightMin;
            t.weightMax = c.weightMax;
            t.sizeMin = c.sizeMin;
            t.sizeMax = c.sizeMax;
            t.truckCount = c.truckCount;
            t.joint = c.joint;
            List<TruckRecord> trucks = st.trucks(d.userId);
            if (!trucks.isEmpty()) t.truckName = trucks.get(0).name;
            c.truckUserId = d.userId;
            c.status = 2;
            return null;
        });
    }

    /** How much cargo the owner has published. */
    static long cargoCount(Store st, UserRecord owner) {
        return st.cargos().stream().filter(x -> x.userId == owner.userId).count();
    }

    /** The driver's offer on the cargo, while it is still an offer; else null. */
    static TransitRecord offerOf(Store st, CargoRecord c, UserRecord d) {
        for (TransitRecord o : st.transitsOf(st.userById(c.userId))) {
            if (o.status == TransitRecord.OFFER && o.userId == d.userId && String.valueOf(c.id).equals(o.cargoId)) return o;
        }
        return null;
    }

    static CargoRecord openCargo(Store st, Request r) throws Refusal {
        CargoRecord c = myCargo(st, r);
        if (!c.isOffering()) throw Refusal.bad("该货源已结束找车");
        return c;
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
        if (!trucks.isEmpty()) row.put("truckName", trucks.get(0).get("name"));
        row.put("transitCount", u.transitCount);
        row.put("praiseRate", u.praiseRate);
        row.put("driverLicenceYear", u.driverLicenceYear);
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
