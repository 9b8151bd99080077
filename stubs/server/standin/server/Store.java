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
}
