/*
 * Plays the sign-in and billing server in memory. Each request's path is matched to an API name
 * under the v1 prefix, and its body is parsed as JSON, or as a form for check_token. call() then
 * runs under this object's lock, and a thrown Fail becomes a non-zero code in the same envelope
 * that successes use. Nothing is persisted or forwarded, and payment, SMS delivery and identity
 * checks are all simulated, so every answer comes only from the in-memory state and from what the
 * public Java methods set.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform server (host api.sdk.example): the sign-in and billing service the SDK
 * talks to. It keeps its own state in memory (accounts, tokens, SMS codes, real name, online time,
 * orders, vouchers, unread counts, recorded events) and answers the SDK's JSON API under
 * .../game-app-server-api/[test/]api/v1/ with {"code","msg","data"}, plus small HTML pages under
 * /pages/. Orders stay unpaid until {@link #pay} is called. Tests and the console use the public
 * methods; everything is synchronized on this object.
 */
public final class Platform implements HttpHandler {

    private static final Platform INSTANCE = new Platform();
    private static final Pattern API = Pattern.compile("/game-app-server-api/(?:test/)?api/v1/(.+)");
    private static final long CODE_LIFE = 5L * 60 * 1000;
    private static final String EXPIRED = "登陆信息失效";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Random random = new Random();
    private PlatformConfig config;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> roleEvents = new ArrayList<>();
    private final List<Map<String, Object>> launchEvents = new ArrayList<>();
    private boolean down;
    private int orderSeq;

    private Platform() {
        reset();
    }

    public static Platform get() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- records

    /** An account as the stand-in keeps it. */
    public static final class Account {
        public final String userName;
        public String password;
        public String mobile;
        public boolean bindPhone;
        public boolean realName;
        public String name;
        public String idCard;
        public LocalDate birthDate;
        public boolean payLimited;
        /** The latest token issued and its expiry (epoch ms). */
        public String token;
        public long expireTime;
        /** Seconds played on onlineDay, counted from ONLINE_TIME; onlineStart is that day's first beat. */
        public long onlineSeconds;
        public LocalDate onlineDay;
        public long onlineStart;
        public final List<Voucher> vouchers = new ArrayList<>();
        public final Map<String, Integer> unread = new LinkedHashMap<>();

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public boolean adult() {
            return birthDate != null && Period.between(birthDate, LocalDate.now()).getYears() >= 18;
        }

        /** check_token's isAge18: 1 adult, -1 minor, 0 not real-name. */
        public int isAge18() {
            return !realName ? 0 : adult() ? 1 : -1;
        }
    }

    /** An order; status 1 unpaid, 4 paid (see PayResult). */
    public static final class Order {
        public String orderNumber;
        public String userName;
        public String cpOrderId;
        public int amount;
        public String unitName;
        public int unitNumber;
        public int ratio;
        public String ext;
        public String serverId;
        public String serverName;
        public String roleName;
        public int roleLevel;
        public String roleId;
        public int status = 1;
        public String payChannel;
        public long createTime;
        public long payTime;
        /** Handed out once by REPORT_STATE. */
        public boolean reported;
    }

    /** inner.bean.Vouchers; amounts in fen. */
    public static final class Voucher {
        public int sendAmount;
        public double discount;
        public double useAmount;
        public long expireTimestamp;

        public Voucher(int sendAmount, double discount, double useAmount, long expireTimestamp) {
            this.sendAmount = sendAmount;
            this.discount = discount;
            this.useAmount = useAmount;
            this.expireTimestamp = expireTimestamp;
        }
    }

    private static final class Session {
        final String userName;
        long expireTime;

        Session(String userName, long expireTime) {
            this.userName = userName;
            this.expireTime = expireTime;
        }
    }

    private static final class Code {
        final String code;
        final long expireTime;

        Code(String code, long expireTime) {
            this.code = code;
            this.expireTime = expireTime;
        }
    }

    /** A non-zero answer code, thrown from anywhere inside a call. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    // Answers shaped like the app's beans.
    private static final class UserInfo {
        String userName, password, token;
        long expireTime;
        boolean bind, realName, forceRealName, forceBindPhone;
    }

    private static final class OnlineBean {
        long startTime, lastTime, onlineTime, overTime;
        boolean showBox, continueGame = true;
        int limitTime;
        String realNameMsg = "";
        int forceRealName, forceBindMobile;
    }

    private static final class PayOrder {
        int amount, saleAmount, cutPayStatus = 1;
        String orderNumber, payUrl;
        boolean needOrderReport, needPayReport;
        double discount;
        int discountAmount;
    }

    private static final class OrderInfo {
        String orderNumber, name, channel;
        int amount, number;
    }

    private static final class UserMsg {
        String name;
        int count;
        List<UserMsg> childs = new ArrayList<>();
    }

    // ---------------------------------------------------------------- Java API

    /** Empty state, default config, not down. */
    public synchronized void reset() {
        config = new PlatformConfig();
        accounts.clear();
        sessions.clear();
        codes.clear();
        sentCodes.clear();
        orders.clear();
        roleEvents.clear();
        launchEvents.clear();
        down = false;
        orderSeq = 0;
    }

    /**
     * The demo account demo001 / 123456 with two vouchers and unread gift messages (kept if it
     * exists), an event page that pops up; the game asks for a bound phone once a day, and
     * unverified accounts may play an hour a day.
     */
    public synchronized void seed() {
        config.gameEvent.popup = true;
        if (accounts.get("demo001") == null) {
            addAccount("demo001", "123456");
        }
        long now = System.currentTimeMillis();
        setVouchers("demo001", List.of(new Voucher(500, 0, 3000, now + 7 * 86_400_000L),
                new Voucher(1000, 0, 9800, now + 30 * 86_400_000L)));
        setUnread("demo001", "礼包", 2);
        config.game.bindMobileType = 2;
        config.onlineLimitSeconds = 3600;
    }

    public synchronized Account addAccount(String userName, String password) {
        if (find(userName) != null) {
            throw new IllegalArgumentException("account exists: " + userName);
        }
        Account a = new Account(userName, password);
        accounts.put(userName, a);
        return a;
    }

    /** The account by user name or bound mobile, or null. */
    public synchronized Account account(String userNameOrMobile) {
        return find(userNameOrMobile);
    }

    /** The latest SMS code sent to the mobile (used or not), or null. */
    public synchronized String smsCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Whether the server still takes this login token. */
    public synchronized boolean tokenValid(String token) {
        Session s = sessions.get(token);
        return s != null && s.expireTime > System.currentTimeMillis();
    }

    /** Every token of the account stops working (as if its lifetime had passed). */
    public synchronized void expireToken(String userName) {
        Account a = need(userName);
        long past = System.currentTimeMillis() - 1;
        for (Session s : sessions.values()) {
            if (s.userName.equals(a.userName)) {
                s.expireTime = past;
            }
        }
        a.expireTime = Math.min(a.expireTime, past);
    }

    public synchronized void setPayLimited(String userName, boolean limited) {
        need(userName).payLimited = limited;
    }

    /** Marks the order paid (status 4). */
    public synchronized void pay(String orderNumber) {
        Order o = orders.get(orderNumber);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderNumber);
        }
        // No payment provider takes part: an order becomes paid only when this method is called,
        // and the channel is set to the fixed value alipay.
        o.status = 4;
        o.payChannel = "alipay";
        o.payTime = System.currentTimeMillis();
    }

    public synchronized Order order(String orderNumber) {
        return orders.get(orderNumber);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** ROLE_EVENT params as received, oldest first (whole numbers as Long). */
    public synchronized List<Map<String, Object>> roleEvents() {
        return new ArrayList<>(roleEvents);
    }

    /** LAUNCH_EVENT params as received, oldest first (whole numbers as Long). */
    public synchronized List<Map<String, Object>> launchEvents() {
        return new ArrayList<>(launchEvents);
    }

    /** While down, every request to this host answers HTTP 503. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** The live config; change its fields directly. */
    public synchronized PlatformConfig config() {
        return config;
    }

    public synchronized void setVouchers(String userName, List<Voucher> vouchers) {
        Account a = need(userName);
        a.vouchers.clear();
        a.vouchers.addAll(vouchers);
    }

    public synchronized void setUnread(String userName, String floatWindowName, int count) {
        need(userName).unread.put(floatWindowName, count);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            // While setDown(true) holds, every path on this host, pages included, answers 503
            // before any parsing, so a platform outage can be simulated.
            if (down) {
                StandInServer.send(exchange, 503, "text/plain", "stand-in is down");
                return;
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/pages/")) {
            page(exchange, path.substring("/pages/".length()));
            return;
        }
        String body = StandInServer.body(exchange);
        String header = exchange.getRequestHeaders().getFirst("token");
        Matcher m = API.matcher(path);
        JsonObject answer;
        try {
            if (!m.matches()) {
                throw new Fail(1, "unknown api");
            }
            String api = m.group(1);
            JsonObject p = api.equals("channel/company/check_token") ? form(body) : json(body);
            JsonElement data;
            synchronized (this) {
                data = call(api, p, header == null ? "" : header.trim());
            }
            answer = envelope(0, "ok", data);
        } catch (Fail f) {
            answer = envelope(f.code, f.getMessage(), null);
        }
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private JsonElement call(String api, JsonObject p, String header) {
        switch (api) {
            case "sdk/init": {
                JsonObject c = new JsonObject();
                c.add("game", gson.toJsonTree(config.game));
                c.add("floatWindows", gson.toJsonTree(config.floatWindows));
                c.add("update", config.update == null ? JsonNull.INSTANCE : gson.toJsonTree(config.update));
                return c;
            }
            case "sdk/privacy":
                return gson.toJsonTree(config.privacy);
            case "sdk/oaidCert":
                if (config.oaidCert == null || config.oaidCert.isEmpty()) {
                    throw new Fail(1, "no certificate");
                }
                return new JsonPrimitive(config.oaidCert);
            case "event/launch":
                launchEvents.add(record(p));
                return new JsonObject();
            case "user/login":
                return login(p, header);
            case "user/register":
                return register(p);
            case "user/mobileLogin": {
                String mobile = mobile(p);
                Account a = byMobile(mobile);
                if (a == null) {
                    throw new Fail(1, "该手机号未注册");
                }
                useCode(mobile, str(p, "code"));
                return userInfo(a, false);
            }
            case "user/logout":
                user(p, header);
                sessions.remove(token(p, header));
                return new JsonObject();
            case "sms/send":
                return sendCode(mobile(p));
            case "user/checkMobile": {
                JsonObject r = new JsonObject();
                r.addProperty("existMobile", byMobile(mobile(p)) != null);
                return r;
            }
            case "user/bindMobile":
                return bindMobile(p, header);
            case "user/realName":
                return realName(p, header);
            case "user/onlineTime":
                return gson.toJsonTree(online(user(p, header), num(p, "timeInterval")));
            case "user/unreadMsg":
                return gson.toJsonTree(unread(user(p, header)));
            case "game/event":
                return gson.toJsonTree(config.gameEvent);
            case "role/event": {
                user(p, header);
                int type = num(p, "type");
                if (type < 1 || type > 3) {
                    throw new Fail(1, "参数错误");
                }
                roleEvents.add(record(p));
                return new JsonObject();
            }
            case "order/create":
                return createOrder(user(p, header), p);
            case "order/status":
                return orderStatus(user(p, header), str(p, "orderNumber"));
            case "order/reportControl": {
                if (orders.get(str(p, "orderNumber")) == null) {
                    throw new Fail(1, "订单不存在");
                }
                if (config.reportControl == null) {
                    return null;
                }
                JsonObject r = new JsonObject();
                r.addProperty("report", config.reportControl);
                return r;
            }
            case "report/state":
                return reportState(user(p, header));
            case "voucher/list": {
                long now = System.currentTimeMillis();
                List<Voucher> list = new ArrayList<>();
                for (Voucher v : user(p, header).vouchers) {
                    if (v.expireTimestamp > now) {
                        list.add(v);
                    }
                }
                return gson.toJsonTree(list);
            }
            case "channel/company/check_token": {
                Account a = user(p, header);
                JsonObject d = new JsonObject();
                d.addProperty("uid", a.userName);
                d.addProperty("isAge18", a.isAge18());
                return new JsonPrimitive(d.toString());
            }
            default:
                throw new Fail(1, "unknown api");
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement login(JsonObject p, String header) {
        String name = str(p, "userName");
        Account a;
        if (!name.isEmpty()) {
            a = find(name);
            if (a == null || !a.password.equals(str(p, "password"))) {
                throw new Fail(1, "账号或密码错误");
            }
        } else {
            a = user(p, header);
        }
        return userInfo(a, false);
    }

    private JsonElement register(JsonObject p) {
        String mobile = mobile(p);
        if (byMobile(mobile) != null) {
            throw new Fail(1, "该手机号已注册");
        }
        useCode(mobile, str(p, "code"));
        String userName;
        do {
            userName = "bg" + String.format("%08d", random.nextInt(100_000_000));
        } while (find(userName) != null);
        StringBuilder password = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        Account a = addAccount(userName, password.toString());
        a.mobile = mobile;
        a.bindPhone = true;
        return userInfo(a, true);
    }

    private JsonElement sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new Code(code, System.currentTimeMillis() + CODE_LIFE));
        sentCodes.put(mobile, code);
        // No SMS is delivered. The code is printed to standard output and kept in sentCodes, so a
        // test can read it back through smsCode even after useCode has consumed it.
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return new JsonObject();
    }

    private JsonElement bindMobile(JsonObject p, String header) {
        Account a = user(p, header);
        String mobile = mobile(p);
        Account other = byMobile(mobile);
        if (other != null && other != a) {
            throw new Fail(1, "该手机号已绑定其他账号");
        }
        useCode(mobile, str(p, "code"));
        a.mobile = mobile;
        a.bindPhone = true;
        return new JsonObject();
    }

    private JsonElement realName(JsonObject p, String header) {
        Account a = user(p, header);
        if (a.realName) {
            throw new Fail(1, "该账号已实名认证");
        }
        String name = str(p, "realName").trim();
        if (name.isEmpty()) {
            throw new Fail(1, "请输入真实姓名");
        }
        String id = str(p, "idCard").trim().toUpperCase();
        // Identity is judged only by the ID number's own form, checksum and birth date. The name
        // is accepted as typed and matched against nothing, so any name paired with any
        // well-formed number passes.
        LocalDate birth = birthDate(id);
        if (birth == null) {
            throw new Fail(1, "身份证号码错误");
        }
        a.realName = true;
        a.name = name;
        a.idCard = id;
        a.birthDate = birth;
        return new JsonObject();
    }

    private OnlineBean online(Account a, int interval) {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        if (!today.equals(a.onlineDay)) {
            a.onlineDay = today;
            a.onlineSeconds = 0;
            a.onlineStart = now;
        }
        a.onlineSeconds += Math.max(0, interval);
        OnlineBean b = new OnlineBean();
        b.startTime = a.onlineStart;
        b.lastTime = now;
        b.onlineTime = a.onlineSeconds;
        b.forceRealName = config.game.forceRealName;
        b.forceBindMobile = config.forceBindMobile;
        int limit = config.onlineLimitSeconds;
        if (limit > 0 && !a.adult()) {
            long left = Math.max(0, limit - a.onlineSeconds);
            b.limitTime = limit;
            b.overTime = now + left * 1000;
            if (left == 0) {
                b.showBox = true;
                b.continueGame = false;
                b.realNameMsg = a.realName
                        ? "根据防沉迷规定,您今日的游戏时间已用完,请注意休息。"
                        : "您的账号未实名认证,今日游戏时间已达" + (limit / 60) + "分钟,请完成实名认证后继续游戏。";
            }
        }
        return b;
    }

    private List<UserMsg> unread(Account a) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (PlatformConfig.FloatWindow w : config.floatWindows) {
            counts.put(w.name, 0);
        }
        counts.putAll(a.unread);
        List<UserMsg> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            UserMsg m = new UserMsg();
            m.name = e.getKey();
            m.count = e.getValue();
            list.add(m);
        }
        return list;
    }

    private JsonElement createOrder(Account a, JsonObject p) {
        if (!a.realName && (a.payLimited || config.payNeedsRealName)) {
            throw new Fail(1003, "您的账号未实名,暂时无法充值");
        }
        if (a.payLimited) {
            throw new Fail(1003, "根据防沉迷规定,您的账号暂时无法充值");
        }
        int amount = num(p, "amount");
        if (amount <= 0) {
            throw new Fail(1, "金额错误");
        }
        Order o = new Order();
        o.orderNumber = "SO" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now())
                + String.format("%04d", ++orderSeq);
        o.userName = a.userName;
        o.cpOrderId = str(p, "orderId");
        o.amount = amount;
        o.unitName = str(p, "unitName");
        o.unitNumber = num(p, "unitNumber");
        o.ratio = num(p, "ratio");
        o.ext = str(p, "ext");
        o.serverId = str(p, "serverId");
        o.serverName = str(p, "serverName");
        o.roleName = str(p, "roleName");
        o.roleLevel = num(p, "roleLevel");
        o.roleId = str(p, "roleId");
        o.createTime = System.currentTimeMillis();
        orders.put(o.orderNumber, o);
        PayOrder r = new PayOrder();
        r.amount = amount;
        r.saleAmount = amount;
        r.orderNumber = o.orderNumber;
        r.payUrl = PlatformConfig.PAGES + "pay.html?orderNumber=" + o.orderNumber;
        r.needOrderReport = config.needOrderReport;
        r.needPayReport = config.needPayReport;
        return gson.toJsonTree(r);
    }

    private JsonElement orderStatus(Account a, String orderNumber) {
        Order o = orders.get(orderNumber);
        if (o == null || !o.userName.equals(a.userName)) {
            throw new Fail(1, "订单不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("payRecordNumber", o.orderNumber);
        r.addProperty("cpOrderId", o.cpOrderId);
        r.addProperty("status", o.status);
        r.addProperty("ext", o.ext);
        r.addProperty("discountAmount", 0);
        return r;
    }

    private JsonElement reportState(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("reportEvent", config.game.reportEvent);
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Order o = list.get(i);
            if (o.userName.equals(a.userName) && o.status >= 4 && o.status <= 5 && !o.reported) {
                o.reported = true;
                OrderInfo info = new OrderInfo();
                info.orderNumber = o.orderNumber;
                info.name = o.unitName;
                info.channel = o.payChannel;
                info.amount = o.amount;
                info.number = o.unitNumber;
                r.add("orderInfo", gson.toJsonTree(info));
                break;
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private JsonElement userInfo(Account a, boolean withPassword) {
        String token;
        do {
            token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        } while (sessions.containsKey(token));
        long expire = System.currentTimeMillis() + config.tokenLifeMillis;
        sessions.put(token, new Session(a.userName, expire));
        a.token = token;
        a.expireTime = expire;
        UserInfo u = new UserInfo();
        u.userName = a.userName;
        u.password = withPassword ? a.password : null;
        u.token = token;
        u.expireTime = expire;
        u.bind = a.bindPhone;
        u.realName = a.realName;
        u.forceRealName = config.game.forceRealName == 1;
        u.forceBindPhone = config.forceBindMobile == 1;
        return gson.toJsonTree(u);
    }

    private static String token(JsonObject p, String header) {
        String token = str(p, "token");
        return token.isEmpty() ? header : token;
    }

    /** The account of the request's token; code 1000 when it is missing, unknown or expired. */
    private Account user(JsonObject p, String header) {
        Session s = sessions.get(token(p, header));
        if (s == null || s.expireTime <= System.currentTimeMillis()) {
            throw new Fail(1000, EXPIRED);
        }
        return accounts.get(s.userName);
    }

    private Account find(String userNameOrMobile) {
        Account a = accounts.get(userNameOrMobile);
        return a != null ? a : byMobile(userNameOrMobile);
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.bindPhone && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account need(String userName) {
        Account a = find(userName);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userName);
        }
        return a;
    }

    private static String mobile(JsonObject p) {
        String mobile = str(p, "mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(1, "手机号码格式错误");
        }
        return mobile;
    }

    /** Checks the mobile's pending code and uses it up. */
    private void useCode(String mobile, String code) {
        Code c = codes.get(mobile);
        if (c == null || c.expireTime < System.currentTimeMillis() || !c.code.equals(code.trim())) {
            throw new Fail(1, "验证码错误");
        }
        codes.remove(mobile);
    }

    /** The birth date of a valid 18-digit ID card number (date and checksum), or null. */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return d.getYear() < 1900 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private Map<String, Object> record(JsonObject p) {
        return gson.fromJson(p, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject p, String key) {
        String s = str(p, key).trim();
        try {
            return s.isEmpty() ? 0 : new java.math.BigDecimal(s).intValue();
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误");
        }
    }

    private static JsonObject json(String body) {
        if (body.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new Fail(1, "参数错误");
    }

    private static JsonObject form(String body) {
        JsonObject p = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("msg", msg);
        e.add("data", data == null ? JsonNull.INSTANCE : data);
        return e;
    }

    // ---------------------------------------------------------------- pages

    private void page(HttpExchange exchange, String name) throws IOException {
        if (name.matches("icon/[\\w-]+\\.png")) {
            StandInServer.send(exchange, 200, "image/png", PNG);
            return;
        }
        String title;
        String text;
        switch (name) {
            case "pay.html": {
                Map<String, String> q = new HashMap<>();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                Order o = order(q.getOrDefault("orderNumber", ""));
                title = "支付";
                text = o == null ? "订单不存在" : "订单号: " + o.orderNumber + "\n商品: " + o.unitName
                        + "\n金额: " + String.format("%.2f", o.amount / 100.0) + " 元\n状态: "
                        + (o.status == 1 ? "未支付" : o.status == 4 || o.status == 5 ? "已支付" : "状态 " + o.status);
                break;
            }
            // These pages are fixed placeholder text with no account or game data behind them;
            // only pay.html and privacy.html show state held by this object.
            case "event.html": title = "活动"; text = "当前活动"; break;
            case "user.html": title = "用户中心"; text = "账号信息"; break;
            case "gift.html": title = "礼包"; text = "暂无礼包"; break;
            case "service.html": title = "客服"; text = "联系客服"; break;
            case "privacy.html": title = "隐私政策"; text = config().privacy.content; break;
            case "agreement.html": title = "用户协议"; text = "用户协议正文"; break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "not found");
                return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1><p>"
                + escape(text).replace("\n", "<br>") + "</p></body></html>";
        StandInServer.send(exchange, 200, "text/html", html);
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
