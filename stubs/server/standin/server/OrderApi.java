// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of orders and their invoicing: transit/comment; user/invoice/list (the invoice titles),
// user/invoice/address/list and /save, user/invoice/transit/list (the transits to invoice) and
// user/invoice/apply. The titles themselves are saved by user/invoice/save (MoneyApi).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderApi {

    static void register(StandInServer s) {
        Store st = s.store;

        // The consignor rates the driver of a transit waiting for it: score 1-5 and the ticked tags.
        s.on("transit/comment", r -> {
            UserRecord u = st.requireUser(r);
            TransitRecord t = ownTransit(st, u, r.intParam("transitId", 0));
            if (t.status != TransitRecord.TO_COMMENT || t.cargoCommentStatus == 1) throw Refusal.bad("该订单当前不可评价");
            int score = r.intParam("score", 0);
            if (score < 1 || score > 5) throw Refusal.bad("评分须为1到5星");
            String comment = r.param("comment");
            t.score = score;
            t.comment = comment == null ? "" : comment.trim();
            t.cargoCommentStatus = 1;
            t.status = TransitRecord.DONE;
            return null;
        });

        s.on("user/invoice/list", r -> st.invoiceTitles(st.requireUser(r)));

        s.on("user/invoice/address/list", r -> st.invoiceAddresses(st.requireUser(r)));

        s.on("user/invoice/address/save", r -> {
            UserRecord u = st.requireUser(r);
            InvoiceAddressRecord a = new InvoiceAddressRecord();
            a.id = r.intParam("id", 0);
            a.name = r.required("name");
            a.phone = r.required("phone");
            a.address = r.required("address");
            st.saveInvoiceAddress(u, a);
            return null;
        });

        // The paid transits (待评价 and 已完成), newest first, each with where its invoice stands.
        s.on("user/invoice/transit/list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (TransitRecord t : st.transitsOf(st.requireUser(r))) {
                if (t.status < TransitRecord.TO_COMMENT) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("transitId", t.id);
                m.put("createTime", t.createTime);
                m.put("fromCity", t.fromCity);
                m.put("fromCounty", t.fromCounty);
                m.put("fromAddress", t.fromAddress);
                m.put("toCity", t.toCity);
                m.put("toCounty", t.toCounty);
                m.put("toAddress", t.toAddress);
                m.put("truckName", t.truckName);
                m.put("transitFee", t.price);
                m.put("invoiceStatus", t.invoiceStatus);
                rows.add(m);
            }
            return rows;
        });

        // One application for an approved title, an address and paid transits not yet applied for:
        // all of them or none.
        s.on("user/invoice/apply", r -> {
            UserRecord u = st.requireUser(r);
            int titleId = r.intParam("invoiceTitleId", 0);
            InvoiceRecord title = st.invoiceTitles(u).stream().filter(x -> x.id == titleId).findFirst()
                    .orElseThrow(() -> Refusal.bad("发票抬头不存在"));
            if (title.checkStatus != 1) throw Refusal.bad("发票抬头未审核通过");
            int addressId = r.intParam("invoiceAddressId", 0);
            if (st.invoiceAddresses(u).stream().noneMatch(x -> x.id == addressId)) throw Refusal.bad("收件地址不存在");
            JsonElement ids = r.json == null ? null : r.json.get("transitIdList");
            if (ids == null || !ids.isJsonArray() || ((JsonArray) ids).size() == 0) throw Refusal.bad("请选择要开票的订单");
            List<TransitRecord> chosen = new ArrayList<>();
            for (JsonElement e : (JsonArray) ids) {
                TransitRecord t = ownTransit(st, u, e.getAsInt());
                if (t.status < TransitRecord.TO_COMMENT || t.invoiceStatus != 0 || chosen.contains(t)) {
                    throw Refusal.bad("订单" + t.no + "不可开票");
                }
                chosen.add(t);
            }
            InvoiceApplyRecord apply = new InvoiceApplyRecord();
            apply.id = st.invoiceApplies.size() + 1;
            apply.userId = u.userId;
            apply.invoiceTitleId = titleId;
            apply.invoiceAddressId = addressId;
            apply.transitIdList = new ArrayList<>();
            for (TransitRecord t : chosen) {
                t.invoiceStatus = 1;
                apply.transitIdList.add(t.id);
            }
            apply.createTime = System.currentTimeMillis();
            st.invoiceApplies.add(apply);
            return null;
        });
    }

    /** The user's own transit with the id: 400 "订单不存在" for none or another consignor's. */
    static TransitRecord ownTransit(Store st, UserRecord u, int id) throws Refusal {
        TransitRecord t = st.transit(id);
        if (t == null || t.cargoUserId != u.userId) throw Refusal.bad("订单不存在");
        return t;
    }
}
