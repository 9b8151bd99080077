// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of orders and their invoicing: transit/list, offer/list/bycargo, offer/detail,
// transit/detail, offer/confirm, transit/price, transit/save, trade/order, trade/status,
// transit/comment; user/invoice/list (the invoice titles),
// user/invoice/address/list and /save, user/invoice/transit/list (the transits to invoice) and
// user/invoice/apply. The titles themselves are saved by user/invoice/save (MoneyApi).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

        // The consignor's transits (offers are not yet transits), newest first; joint and status
        // filter them when given. The app counts each tab from this list.
        s.on("transit/list", r -> {
            UserRecord u = st.requireUser(r);
            int joint = r.intParam("joint", -1), status = r.intParam("status", -2);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (TransitRecord t : st.transitsOf(u)) {
                if (t.status == TransitRecord.OFFER || joint >= 0 && t.joint != joint || status > -2 && t.status != status) continue;
                rows.add(row(st, u, t));
            }
            return rows;
        });

        // The offers the consignor has confirmed that wait for their driver, newest first.
        s.on("offer/list/bycargo", r -> {
            UserRecord u = st.requireUser(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (TransitRecord t : st.transitsOf(u)) {
                if (waitsForDriver(t)) rows.add(row(st, u, t));
            }
            return rows;
        });

        s.on("offer/detail", r -> {
            UserRecord u = st.requireUser(r);
            return detail(st, u, ownOffer(st, u, r.param("offerId")));
        });

        // By transit id, else the consignor's newest transit of the cargo.
        s.on("transit/detail", r -> {
            UserRecord u = st.requireUser(r);
            String transitId = r.param("transitId");
            if (transitId != null && !transitId.isEmpty()) return detail(st, u, ownTransit(st, u, r.intParam("transitId", 0)));
            String cargoId = r.required("cargoId");
            for (TransitRecord t : st.transitsOf(u)) {
                if (t.status != TransitRecord.OFFER && cargoId.equals(t.cargoId)) return detail(st, u, t);
            }
            throw Refusal.bad("订单不存在");
        });

        // The consignor confirms an offer at its price (fen per unit); a deposit asked for must have
        // been paid first. The offer becomes a transit once its driver has confirmed too.
        s.on("offer/confirm", r -> {
            UserRecord u = st.requireUser(r);
            TransitRecord t = ownOffer(st, u, r.param("offerId"));
            if (t.status != TransitRecord.OFFER || t.cargoConfirmStatus == 1) throw Refusal.bad("该订单已确认");
            int offer = r.intParam("offer", 0), needDeposit = r.intParam("needDeposit", 0);
            if (offer <= 0) throw Refusal.bad("运费须大于0");
            if (needDeposit == 1 && !st.paid(u, 1, Integer.parseInt(t.offerId))) throw Refusal.bad("请先支付保证金");
            t.price = offer;
            t.priceUnit = r.required("priceUnit");
            t.needDeposit = needDeposit == 1 ? 1 : 0;
            st.confirm(t, false, "confirm");
            return null;
        });

        // The consignor's price of a transit waiting for departure, until the consignor confirms
        // it. A changed price needs the driver's confirmation again.
        s.on("transit/price", r -> {
            UserRecord u = st.requireUser(r);
            TransitRecord t = ownTransit(st, u, r.intParam("transitId", 0));
            if (t.status != TransitRecord.WAIT_DEPART || t.cargoPriceConfirmStatus == 1) throw Refusal.bad("价格已确认，不可修改");
            int price = r.intParam("price", 0);
            if (price <= 0) throw Refusal.bad("运费须大于0");
            String unit = r.required("priceUnit");
            if (price != t.price || !unit.equals(t.priceUnit)) t.truckPriceConfirmStatus = 0;
            t.price = price;
            t.priceUnit = unit;
            t.needDeposit = r.intParam("needDeposit", 0) == 1 ? 1 : 0;
            return null;
        });

        // The consignor's confirmation flag that the body sets to "1": price, departure, arrival
        // or payment.
        s.on("transit/save", r -> {
            UserRecord u = st.requireUser(r);
            TransitRecord t = ownTransit(st, u, r.intParam("transitId", 0));
            String step = "1".equals(r.param("priceConfirmStatus")) ? "price"
                    : "1".equals(r.param("departConfirmStatus")) ? "depart"
                    : "1".equals(r.param("arriveConfirmStatus")) ? "arrive"
                    : "1".equals(r.param("payConfirmStatus")) ? "pay" : "";
            st.confirm(t, false, step);
            return null;
        });

        // WeChat pay parameters for an offer's deposit (bizType 1, bizId the offer id), with the
        // trade's number. Nothing pays it here.
        s.on("trade/order", r -> {
            UserRecord u = st.requireUser(r);
            if (r.intParam("bizType", 0) != 1) throw Refusal.bad("不支持的支付类型");
            TransitRecord t = ownOffer(st, u, r.required("bizId"));
            TradeRecord tr = st.addTrade(u, 1, Integer.parseInt(t.offerId), DEPOSIT);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            Map<String, String> pay = new LinkedHashMap<>();
            pay.put("appid", "standin");
            pay.put("partnerid", "standin");
            pay.put("prepayid", "wx" + tr.tradeNo);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", nonce);
            pay.put("timestamp", String.valueOf(tr.createTime / 1000));
            pay.put("sign", Integer.toHexString((tr.tradeNo + nonce + tr.amount).hashCode()).toUpperCase());
            pay.put("tradeNo", tr.tradeNo);
            return pay;
        });

        s.on("trade/status", r -> {
            UserRecord u = st.requireUser(r);
            TradeRecord tr = st.trade(r.required("tradeNo"));
            if (tr == null || tr.userId != u.userId) throw Refusal.bad("交易不存在");
            return Map.of("status", tr.status);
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

    /** The deposit of an offer, in fen (the app shows 100.00元). */
    static final int DEPOSIT = 10000;

    /** The user's own offer with the offer id: 400 "订单不存在" for none or another consignor's. */
    static TransitRecord ownOffer(Store st, UserRecord u, String offerId) throws Refusal {
        TransitRecord t = st.offer(offerId);
        if (t == null || t.cargoUserId != u.userId) throw Refusal.bad("订单不存在");
        return t;
    }

    /** An offer the consignor has confirmed that waits for its driver (the tab 待确认). */
    static boolean waitsForDriver(TransitRecord t) {
        return t.status == TransitRecord.OFFER && t.cargoConfirmStatus == 1;
    }

    /** A transit as a row of the app's order lists (OfferListCargo): the route and the driver. */
    static Map<String, Object> row(Store st, UserRecord u, TransitRecord t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("offerId", t.offerId);
        m.put("cargoId", t.cargoId);
        m.put("createTime", t.createTime);
        m.put("cargoUserId", String.valueOf(t.cargoUserId));
        m.put("status", t.status);
        flags(m, t);
        m.put("fromProvince", t.fromProvince);
        m.put("fromCity", t.fromCity);
        m.put("fromCounty", t.fromCounty);
        m.put("fromAddress", t.fromAddress);
        m.put("toProvince", t.toProvince);
        m.put("toCity", t.toCity);
        m.put("toCounty", t.toCounty);
        m.put("toAddress", t.toAddress);
        m.put("categoryName", t.categoryName);
        m.put("boxType", t.boxType);
        UserRecord d = st.userById(t.userId);
        m.put("userId", String.valueOf(t.userId));
        m.put("nickname", d.nickname);
        m.put("head", d.head);
        m.put("phone", d.phone);
        m.put("praiseRate", d.praiseRate);
        m.put("remarkName", st.contacts(u.userId).get(d.userId));
        return m;
    }

    /** A transit or offer as the app's OfferDetail: the goods, price, states, stops and driver. */
    static Map<String, Object> detail(Store st, UserRecord u, TransitRecord t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(t.id));
        m.put("cargoId", t.cargoId);
        if (t.status != TransitRecord.OFFER) m.put("no", t.no);
        m.put("status", t.status);
        flags(m, t);
        m.put("createTime", t.createTime);
        m.put("categoryName", t.categoryName);
        m.put("weightMin", t.weightMin);
        m.put("weightMax", t.weightMax);
        m.put("sizeMin", t.sizeMin);
        m.put("sizeMax", t.sizeMax);
        m.put("boxType", t.boxType);
        m.put("serviceTag", t.serviceTag);
        m.put("truckCount", t.truckCount);
        m.put("joint", String.valueOf(t.joint));
        m.put("loadTime", t.loadTime);
        m.put("unloadTime", t.unloadTime);
        m.put("price", t.price);
        m.put("priceUnit", t.priceUnit);
        m.put("needDeposit", t.needDeposit);
        m.put("deposit", t.needDeposit == 1 ? DEPOSIT : 0);
        m.put("beforeUnloadImage", t.beforeUnloadImage);
        m.put("afterUnloadImage", t.afterUnloadImage);
        m.put("receiptImage", t.receiptImage);
        m.put("loadAddressList", stops(t.loadAddressList, t.fromProvince, t.fromCity, t.fromCounty, t.fromAddress));
        m.put("unloadAddressList", stops(t.unloadAddressList, t.toProvince, t.toCity, t.toCounty, t.toAddress));
        UserRecord d = st.userById(t.userId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", d.userId);
        user.put("nickname", d.nickname);
        user.put("name", d.name);
        user.put("head", d.head);
        user.put("phone", d.phone);
        user.put("remarkName", st.contacts(u.userId).get(d.userId));
        user.put("truckName", t.truckName);
        if (d.lng != 0 || d.lat != 0) user.put("lnglat", d.lng + "," + d.lat);
        user.put("location", d.location);
        m.put("user", user);
        return m;
    }

    private static void flags(Map<String, Object> m, TransitRecord t) {
        m.put("cargoConfirmStatus", t.cargoConfirmStatus);
        m.put("truckConfirmStatus", t.truckConfirmStatus);
        m.put("cargoPriceConfirmStatus", t.cargoPriceConfirmStatus);
        m.put("truckPriceConfirmStatus", t.truckPriceConfirmStatus);
        m.put("cargoDepartConfirmStatus", t.cargoDepartConfirmStatus);
        m.put("truckDepartConfirmStatus", t.truckDepartConfirmStatus);
        m.put("cargoArriveConfirmStatus", t.cargoArriveConfirmStatus);
        m.put("truckArriveConfirmStatus", t.truckArriveConfirmStatus);
        m.put("cargoPayConfirmStatus", t.cargoPayConfirmStatus);
        m.put("truckPayConfirmStatus", t.truckPayConfirmStatus);
        m.put("cargoCommentStatus", t.cargoCommentStatus);
        m.put("truckCommentStatus", t.truckCommentStatus);
    }

    /** The transit's stops when it keeps them, else its one stop of that side. */
    private static List<CargoRecord.Stop> stops(List<CargoRecord.Stop> kept, String province, String city,
                                                String county, String address) {
        if (kept != null && !kept.isEmpty()) return kept;
        CargoRecord.Stop one = new CargoRecord.Stop();
        one.province = province;
        one.city = city;
        one.county = county;
        one.address = address;
        return List.of(one);
    }

    /** The user's own transit with the id: 400 "订单不存在" for none or another consignor's. */
    static TransitRecord ownTransit(Store st, UserRecord u, int id) throws Refusal {
        TransitRecord t = st.transit(id);
        if (t == null || t.cargoUserId != u.userId) throw Refusal.bad("订单不存在");
        return t;
    }
}
