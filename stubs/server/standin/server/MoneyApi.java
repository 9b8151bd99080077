// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of the wallet, invoice titles and consignment departments: bill/list, user/invoice/get,
// user/invoice/save, consignor/query, consignor/detail. Lists come 10 to a page, page 1 first.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class MoneyApi {
    static final int PAGE_SIZE = 10;
    /** The sort label that orders departments by how many have called them. */
    static final String SORT_BY_DIALS = "联系最多";

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("bill/list", r -> page(st.bills(st.requireUser(r)), r.intParam("page", 1)));

        s.on("user/invoice/get", r -> st.invoice(st.requireUser(r)));

        s.on("user/invoice/save", r -> {
            UserRecord u = st.requireUser(r);
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("name", "单位名称");
            fields.put("taxCode", "税号");
            fields.put("address", "注册地址");
            fields.put("phone", "注册电话");
            fields.put("bankName", "开户银行");
            fields.put("bankCardNo", "银行账号");
            for (Map.Entry<String, String> f : fields.entrySet()) {
                String v = r.param(f.getKey());
                if (v == null || v.trim().isEmpty()) throw Refusal.bad(f.getValue() + "不能为空");
            }
            InvoiceRecord inv = new InvoiceRecord();
            inv.name = r.param("name").trim();
            inv.taxCode = r.param("taxCode").trim();
            inv.address = r.param("address").trim();
            inv.phone = r.param("phone").trim();
            inv.bankName = r.param("bankName").trim();
            inv.bankCardNo = r.param("bankCardNo").trim();
            inv.checkStatus = 0;
            st.saveInvoice(u, inv);
            return null;
        });

        s.on("consignor/query", r -> {
            String city = r.param("city");
            String route = r.param("route");
            List<String> biz = split(r.param("bizType"));
            List<ConsignorRecord> found = st.consignors().stream()
                    .filter(c -> blank(city) || city.trim().equals(c.city))
                    .filter(c -> blank(route) || split(c.route).contains(route.trim()))
                    .filter(c -> biz.isEmpty() || split(c.bizType).stream().anyMatch(biz::contains))
                    .collect(Collectors.toList());
            if (SORT_BY_DIALS.equals(r.param("sort"))) {
                found.sort(Comparator.comparingInt((ConsignorRecord c) -> c.dialTotal).reversed());
            }
            return page(found, r.intParam("page", 1));
        });

        s.on("consignor/detail", r -> {
            int id = r.intParam("consignorId", 0);
            for (ConsignorRecord c : st.consignors()) if (c.id == id) return c;
            throw Refusal.bad("托运部不存在");
        });
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The comma-separated names, trimmed, blanks left out. */
    static List<String> split(String s) {
        if (blank(s)) return new ArrayList<>();
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    /** Page n (from 1) of the list; empty past its end. */
    static <T> List<T> page(List<T> all, int n) {
        int from = Math.max(0, (n - 1) * PAGE_SIZE);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }
}
