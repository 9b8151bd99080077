// Stand-in for the app's backend server, which cannot be had here.
// All server state, in memory. The HTTP handlers and tests call the same methods.
// The app sends no token header, so the user of the last login is the current one.
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final Map<String, UserRecord> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private volatile UserRecord current;

    // ---- users ----

    /** Registers the phone, or returns the user already registered with it. */
    public synchronized UserRecord addUser(String phone) {
        UserRecord u = usersByPhone.get(phone);
        if (u != null) return u;
        u = new UserRecord();
        u.userId = nextUserId++;
        u.phone = phone;
        u.nickname = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByPhone.put(phone, u);
        return u;
    }

    /** addUser, then makes that user the current one. */
    public synchronized UserRecord login(String phone) {
        current = addUser(phone);
        return current;
    }

    public synchronized void logout() {
        current = null;
    }

    public synchronized UserRecord user(String phone) {
        return usersByPhone.get(phone);
    }

    public synchronized UserRecord userById(int userId) {
        for (UserRecord u : usersByPhone.values()) if (u.userId == userId) return u;
        return null;
    }

    public synchronized UserRecord userByToken(String token) {
        for (UserRecord u : usersByPhone.values()) if (u.token.equals(token)) return u;
        return null;
    }

    public synchronized List<UserRecord> users() {
        return new ArrayList<>(usersByPhone.values());
    }

    public UserRecord current() {
        return current;
    }

    /**
     * The user a request acts for: the one whose token the request carries (query, form or JSON),
     * else the current one. Refuses with -1001 when there is none or the token matches nobody.
     */
    public synchronized UserRecord requireUser(Request r) throws Refusal {
        String token = r.param("token");
        UserRecord u = token != null && !token.isEmpty() ? userByToken(token) : current;
        if (u == null) throw Refusal.notLoggedIn();
        return u;
    }

    // ---- SMS codes (nothing is sent: the code is logged and kept per phone) ----

    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    /** Makes a new 6-digit code for the phone, logs it, keeps it, and returns it. */
    public synchronized String sendSms(String phone) throws Refusal {
        if (!isPhone(phone)) throw Refusal.bad("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] sms code for " + phone + ": " + code);
        return code;
    }

    /** The code last sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up the code kept for the phone: 400 "验证码错误" when it does not match. */
    public synchronized void checkSms(String phone, String code) throws Refusal {
        String kept = smsCodes.get(phone);
        if (kept == null || !kept.equals(code)) throw Refusal.bad("验证码错误");
        smsCodes.remove(phone);
    }

    // ---- 我的: uploaded files, verification submissions, phone rebinding, versions, feedback ----

    private final List<byte[]> files = new ArrayList<>();
    private final List<String> fileNames = new ArrayList<>();
    /** Identity verification as last submitted, by user id: idCardName, idCardNo, idCardImageA, idCardImageB. */
    public final Map<Integer, Map<String, String>> idCardAuths = new LinkedHashMap<>();
    /** Company verification as last submitted, by user id: corpLicenceType, corpRole, corpName, corpLicenceImage. */
    public final Map<Integer, Map<String, String>> corpAuths = new LinkedHashMap<>();
    /** Complaints and suggestions in the order received: userId, transitId, content. */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> versions = new LinkedHashMap<>();

    /** Keeps the file's bytes and returns its number, from 1. */
    public synchronized int putFile(String name, byte[] bytes) {
        files.add(bytes);
        fileNames.add(name);
        return files.size();
    }

    /** The bytes of file n, or null. */
    public synchronized byte[] file(int n) {
        return n >= 1 && n <= files.size() ? files.get(n - 1) : null;
    }

    public synchronized String fileName(int n) {
        return n >= 1 && n <= fileNames.size() ? fileNames.get(n - 1) : null;
    }

    /** Moves the user to the new phone: 400 when another user has it. */
    public synchronized void rebindPhone(UserRecord u, String phone) throws Refusal {
        UserRecord other = usersByPhone.get(phone);
        if (other != null && other != u) throw Refusal.bad("该手机号已被其他账号绑定");
        usersByPhone.remove(u.phone);
        u.phone = phone;
        usersByPhone.put(phone, u);
    }

    /** The newest version of the app of a role (1 the consignor's) that the server offers. */
    public synchronized void putVersion(int role, int versionCode, String versionName, String content, String url) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("content", content);
        v.put("url", url);
        versions.put(role, v);
    }

    /** The version offered to a role, or null when none is. */
    public synchronized Map<String, Object> version(int role) {
        return versions.get(role);
    }

    // ---- chat: preset phrases and contacts ----

    private final List<String> presetWords = new ArrayList<>(List.of(
            "您好，请问车还在吗？", "货已备好，请尽快来装车", "请问大概几点能到？"));
    /** Each user's contacts by user id: contact user id to the remark ("" for none), in the order added. */
    private final Map<Integer, Map<Integer, String>> contacts = new LinkedHashMap<>();

    /** The preset chat phrases, in order; changes to the list are what im/preset/all answers. */
    public synchronized List<String> presetWords() {
        return presetWords;
    }

    /** Makes the user a contact of the owner with the remark, or changes the remark. */
    public synchronized void addContact(int ownerId, int contactUserId, String remark) {
        contacts.computeIfAbsent(ownerId, k -> new LinkedHashMap<>()).put(contactUserId, remark == null ? "" : remark);
    }

    public synchronized Map<Integer, String> contacts(int ownerId) {
        return new LinkedHashMap<>(contacts.getOrDefault(ownerId, Map.of()));
    }

    /** Takes the user off the owner's contacts; false when they were not one. */
    public synchronized boolean removeContact(int ownerId, int contactUserId) {
        Map<Integer, String> mine = contacts.get(ownerId);
        return mine != null && mine.remove(contactUserId) != null;
    }

    // ---- wallet bills, invoice titles, consignment departments ----

    private final Map<Integer, List<BillRecord>> bills = new LinkedHashMap<>();
    private final Map<Integer, InvoiceRecord> invoices = new LinkedHashMap<>();
    private final List<ConsignorRecord> consignors = new ArrayList<>();
    private int nextBillNo = 1;

    /** Books a bill to the user's wallet, numbered by the server. */
    public synchronized BillRecord addBill(UserRecord u, String typeName, long createTime, int fee) {
        BillRecord b = new BillRecord();
        b.typeName = typeName;
        b.createTime = createTime;
        b.fee = fee;
        b.billNo = String.format("B%08d", nextBillNo++);
        bills.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(b);
        return b;
    }

    /** The user's bills, newest first. */
    public synchronized List<BillRecord> bills(UserRecord u) {
        List<BillRecord> list = new ArrayList<>(bills.getOrDefault(u.userId, new ArrayList<>()));
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    /** The user's invoice title, or null when never saved. */
    public synchronized InvoiceRecord invoice(UserRecord u) {
        return invoices.get(u.userId);
    }

    public synchronized void saveInvoice(UserRecord u, InvoiceRecord invoice) {
        invoices.put(u.userId, invoice);
        addInvoiceTitle(u, invoice);
    }

    /** Adds a department with the next id. */
    public synchronized ConsignorRecord addConsignor(String name, String city, String route, String bizType, int dialTotal) {
        ConsignorRecord c = new ConsignorRecord();
        c.id = consignors.size() + 1;
        c.name = name;
        c.city = city;
        c.route = route;
        c.bizType = bizType;
        c.dialTotal = dialTotal;
        consignors.add(c);
        return c;
    }

    public synchronized List<ConsignorRecord> consignors() {
        return new ArrayList<>(consignors);
    }

    // ---- 找车: drivers (users of role 2) with their trucks, and SMS invites ----

    private final Map<Integer, List<TruckRecord>> trucks = new LinkedHashMap<>();
    private final List<String> smsInvites = new ArrayList<>();

    /** Registers a driver (role 2) with a nickname and a route of comma-separated cities. */
    public synchronized UserRecord addDriver(String phone, String nickname, String route) {
        UserRecord u = addUser(phone);
        u.role = 2;
        u.nickname = nickname;
        u.route = route;
        return u;
    }

    /** Gives the driver a truck: plate, car type (e.g. 中型货车) and box (e.g. 6.8-8.8米厢式车). */
    public synchronized TruckRecord addTruck(UserRecord driver, String name, String truckType, String boxType) {
        TruckRecord t = new TruckRecord();
        t.name = name;
        t.truckType = truckType;
        t.boxType = boxType;
        trucks.computeIfAbsent(driver.userId, k -> new ArrayList<>()).add(t);
        return t;
    }

    public synchronized List<TruckRecord> trucks(int driverId) {
        return new ArrayList<>(trucks.getOrDefault(driverId, List.of()));
    }

    /** The drivers in the order they registered. */
    public synchronized List<UserRecord> drivers() {
        List<UserRecord> list = new ArrayList<>();
        for (UserRecord u : usersByPhone.values()) if (u.role == 2) list.add(u);
        list.sort((a, b) -> Integer.compare(a.userId, b.userId));
        return list;
    }

    /** Sends (logs) an SMS inviting the phone to register, and keeps it. */
    public synchronized void inviteBySms(UserRecord from, String phone) {
        smsInvites.add(phone);
        System.out.println("[stand-in server] sms invite from " + from.nickname + " to " + phone);
    }

    /** The phones invited by SMS, in order. */
    public synchronized List<String> smsInvites() {
        return new ArrayList<>(smsInvites);
    }

    // ---- cargo: published cargo, and the drivers it was shown to or called about ----

    private final List<CargoRecord> cargos = new ArrayList<>();
    private final Map<Integer, List<Integer>> cargoPushes = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> cargoCalls = new LinkedHashMap<>();
    private long lastCargoTime;

    /** Keeps the cargo as published by the owner: the next id, status 0, now, its route's ends. */
    public synchronized CargoRecord addCargo(UserRecord owner, CargoRecord c) {
        c.id = c.cargoId = cargos.size() + 1;
        c.userId = owner.userId;
        c.status = 0;
        c.nickname = owner.nickname;
        c.head = owner.head;
        lastCargoTime = Math.max(System.currentTimeMillis(), lastCargoTime + 1);
        c.createTime = lastCargoTime;
        c.fromCity = c.loadAddressList.get(0).city;
        c.fromCounty = c.loadAddressList.get(0).county;
        c.toCity = c.unloadAddressList.get(0).city;
        c.toCounty = c.unloadAddressList.get(0).county;
        cargos.add(c);
        return c;
    }

    /** Publishes an open cargo of the owner from one city to another. */
    public synchronized CargoRecord addCargo(UserRecord owner, String fromCity, String toCity) {
        CargoRecord c = new CargoRecord();
        c.loadAddressList.add(new CargoRecord.Stop());
        c.loadAddressList.get(0).city = fromCity;
        c.unloadAddressList.add(new CargoRecord.Stop());
        c.unloadAddressList.get(0).city = toCity;
        return addCargo(owner, c);
    }

    /** Puts the cargo on top again: its time becomes now. */
    public synchronized void refreshCargo(CargoRecord c) {
        lastCargoTime = Math.max(System.currentTimeMillis(), lastCargoTime + 1);
        c.createTime = lastCargoTime;
    }

    /** Every cargo published, in order. */
    public synchronized List<CargoRecord> cargos() {
        return new ArrayList<>(cargos);
    }

    public synchronized CargoRecord cargo(int id) {
        for (CargoRecord c : cargos) if (c.id == id) return c;
        return null;
    }

    /** Records that the cargo was shown to the driver (cargo/push). */
    public synchronized void pushCargo(CargoRecord c, UserRecord driver) {
        cargoPushes.computeIfAbsent(c.id, k -> new ArrayList<>()).add(driver.userId);
    }

    /** The drivers the cargo was shown to, in order. */
    public synchronized List<Integer> pushedTo(int cargoId) {
        return new ArrayList<>(cargoPushes.getOrDefault(cargoId, List.of()));
    }

    /** Records that the owner called the driver about the cargo (cargo/truck/contact). */
    public synchronized void callAboutCargo(CargoRecord c, UserRecord driver) {
        cargoCalls.computeIfAbsent(c.id, k -> new ArrayList<>()).add(driver.userId);
    }

    public synchronized List<Integer> calledAbout(int cargoId) {
        return new ArrayList<>(cargoCalls.getOrDefault(cargoId, List.of()));
    }

    // ---- transits (orders), offers, their confirmations and deposit trades; invoicing: titles,
    // mailing addresses, applications ----

    private final List<TransitRecord> transits = new ArrayList<>();
    private final Map<Integer, List<InvoiceRecord>> invoiceTitles = new LinkedHashMap<>();
    private final Map<Integer, List<InvoiceAddressRecord>> invoiceAddresses = new LinkedHashMap<>();
    /** Invoice applications in the order received. */
    public final List<InvoiceApplyRecord> invoiceApplies = new ArrayList<>();
    private int nextInvoiceTitleId = 1, nextInvoiceAddressId = 1;
    private int nextOfferId = 1;
    /** Deposit trades by number, in the order asked for. */
    public final Map<String, TradeRecord> trades = new LinkedHashMap<>();

    /**
     * A new transit of the consignor with the driver: numbered, made now, status 0 (待发车), nothing
     * confirmed. The caller fills in its cargo, route and price.
     */
    public synchronized TransitRecord addTransit(UserRecord consignor, UserRecord driver) {
        TransitRecord t = new TransitRecord();
        t.id = transits.size() + 1;
        t.no = String.format("T%08d", t.id);
        t.cargoUserId = consignor.userId;
        t.userId = driver.userId;
        t.createTime = System.currentTimeMillis();
        transits.add(t);
        return t;
    }

    /**
     * A new offer of the driver on the consignor's cargo: a transit in the offer state (-1) with the
     * next offer id, its price agreed by both (an offer is confirmed as a whole), neither side's
     * confirmation of the offer given yet.
     */
    public synchronized TransitRecord addOffer(UserRecord consignor, UserRecord driver) {
        TransitRecord t = addTransit(consignor, driver);
        t.status = TransitRecord.OFFER;
        t.offerId = String.valueOf(nextOfferId++);
        t.cargoPriceConfirmStatus = t.truckPriceConfirmStatus = 1;
        return t;
    }

    /** The transit (or offer) with the offer id, or null. */
    public synchronized TransitRecord offer(String offerId) {
        for (TransitRecord t : transits) if (offerId != null && offerId.equals(t.offerId)) return t;
        return null;
    }

    /**
     * One side confirms a step of the transit ("confirm" the offer, "price", "depart", "arrive",
     * "pay"), then the transit moves on when both sides have confirmed what its state waits for:
     * the offer to 待发车, price and departure to 运输中, arrival to 待付款, payment to 待评价.
     * 400 when the transit is not at that step.
     */
    public synchronized void confirm(TransitRecord t, boolean driver, String step) throws Refusal {
        int s = t.status;
        boolean priced = t.cargoPriceConfirmStatus == 1 && t.truckPriceConfirmStatus == 1;
        switch (step) {
            case "confirm":
                if (s != TransitRecord.OFFER) throw Refusal.bad("该订单当前不可确认");
                if (driver) t.truckConfirmStatus = 1; else t.cargoConfirmStatus = 1;
                break;
            case "price":
                if (s != TransitRecord.WAIT_DEPART || t.price <= 0) throw Refusal.bad("该订单当前不可确认");
                if (driver) t.truckPriceConfirmStatus = 1; else t.cargoPriceConfirmStatus = 1;
                break;
            case "depart":
                if (s != TransitRecord.WAIT_DEPART || !priced) throw Refusal.bad("该订单当前不可确认");
                if (driver) t.truckDepartConfirmStatus = 1; else t.cargoDepartConfirmStatus = 1;
                break;
            case "arrive":
                if (s != TransitRecord.IN_TRANSIT) throw Refusal.bad("该订单当前不可确认");
                if (driver) t.truckArriveConfirmStatus = 1; else t.cargoArriveConfirmStatus = 1;
                break;
            case "pay":
                if (s != TransitRecord.TO_PAY) throw Refusal.bad("该订单当前不可确认");
                if (driver) t.truckPayConfirmStatus = 1; else t.cargoPayConfirmStatus = 1;
                break;
            default:
                throw Refusal.bad("请选择要确认的事项");
        }
        if (s == TransitRecord.OFFER && t.cargoConfirmStatus == 1 && t.truckConfirmStatus == 1) {
            t.status = TransitRecord.WAIT_DEPART;
        } else if (s == TransitRecord.WAIT_DEPART && t.cargoDepartConfirmStatus == 1 && t.truckDepartConfirmStatus == 1) {
            t.status = TransitRecord.IN_TRANSIT;
        } else if (s == TransitRecord.IN_TRANSIT && t.cargoArriveConfirmStatus == 1 && t.truckArriveConfirmStatus == 1) {
            t.status = TransitRecord.TO_PAY;
        } else if (s == TransitRecord.TO_PAY && t.cargoPayConfirmStatus == 1 && t.truckPayConfirmStatus == 1) {
            t.status = TransitRecord.TO_COMMENT;
        }
    }

    /** The driver's side of confirm (the driver's app is not here): IllegalStateException when refused. */
    public synchronized void driverConfirms(TransitRecord t, String step) {
        try {
            confirm(t, true, step);
        } catch (Refusal r) {
            throw new IllegalStateException(r.msg);
        }
    }

    /** Keeps a new unpaid trade of the user, numbered by the server. */
    public synchronized TradeRecord addTrade(UserRecord u, int bizType, int bizId, int amount) {
        TradeRecord tr = new TradeRecord();
        tr.tradeNo = String.format("P%08d", trades.size() + 1);
        tr.userId = u.userId;
        tr.bizType = bizType;
        tr.bizId = bizId;
        tr.amount = amount;
        tr.createTime = System.currentTimeMillis();
        trades.put(tr.tradeNo, tr);
        return tr;
    }

    /** Whether a trade of the user for the business has been paid (none is, here). */
    public synchronized boolean paid(UserRecord u, int bizType, int bizId) {
        for (TradeRecord tr : trades.values()) {
            if (tr.userId == u.userId && tr.bizType == bizType && tr.bizId == bizId && "SUCCESS".equals(tr.status)) return true;
        }
        return false;
    }

    /** The trade with the number, or null. */
    public synchronized TradeRecord trade(String tradeNo) {
        return trades.get(tradeNo);
    }

    /** The transit with the id, or null. */
    public synchronized TransitRecord transit(int id) {
        return id >= 1 && id <= transits.size() ? transits.get(id - 1) : null;
    }

    /** The consignor's transits, newest first. */
    public synchronized List<TransitRecord> transitsOf(UserRecord consignor) {
        List<TransitRecord> list = new ArrayList<>();
        for (TransitRecord t : transits) if (t.cargoUserId == consignor.userId) list.add(0, t);
        return list;
    }

    /** Adds the title to the user's invoice titles with the next id. */
    public synchronized void addInvoiceTitle(UserRecord u, InvoiceRecord title) {
        title.id = nextInvoiceTitleId++;
        invoiceTitles.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(title);
    }

    /** The user's invoice titles, in the order saved. */
    public synchronized List<InvoiceRecord> invoiceTitles(UserRecord u) {
        return new ArrayList<>(invoiceTitles.getOrDefault(u.userId, List.of()));
    }

    /** Adds the address with the next id, or replaces the user's address of the same id. */
    public synchronized void saveInvoiceAddress(UserRecord u, InvoiceAddressRecord a) throws Refusal {
        List<InvoiceAddressRecord> list = invoiceAddresses.computeIfAbsent(u.userId, k -> new ArrayList<>());
        if (a.id == 0) {
            a.id = nextInvoiceAddressId++;
            list.add(a);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == a.id) {
                list.set(i, a);
                return;
            }
        }
        throw Refusal.bad("收件地址不存在");
    }

    /** The user's mailing addresses, in the order added. */
    public synchronized List<InvoiceAddressRecord> invoiceAddresses(UserRecord u) {
        return new ArrayList<>(invoiceAddresses.getOrDefault(u.userId, List.of()));
    }
}
