// Stand-in for the app's backend server, which cannot be had here.
// Publishing a cargo: cargo/save takes the app's GoodsPub as JSON, for the user of its token, keeps
// it with a new id, and answers {"cargoId":..}.
package standin.server;

import java.util.Map;

final class PubApi {

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("cargo/save", r -> {
            UserRecord u = st.requireUser(r);
            if (r.json == null) throw Refusal.bad("请求体不是合法的JSON");
            CargoRecord c = StandInServer.GSON.fromJson(r.json, CargoRecord.class);
            if (c.loadAddressList == null || c.loadAddressList.isEmpty() || blank(c.loadAddressList.get(0).city)) {
                throw Refusal.bad("装货地址不能为空");
            }
            if (c.unloadAddressList == null || c.unloadAddressList.isEmpty() || blank(c.unloadAddressList.get(0).city)) {
                throw Refusal.bad("卸货地址不能为空");
            }
            if (blank(c.categoryName)) throw Refusal.bad("货物名称不能为空");
            if (blank(c.loadTime)) throw Refusal.bad("装货时间不能为空");
            return Map.of("cargoId", st.addCargo(u, c).cargoId);
        });
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
