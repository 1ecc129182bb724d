/*
 * Stand-in for the SDK's server (init, sign-in, SMS gateway, real-name check, role reports, orders
 * and billing), for the tests and the example. A small HTTP server on 127.0.0.1 with all state in
 * memory; it answers the requests RetrofitUtils sends, checks their signature against the app
 * secrets in its settings, prints the SMS codes it "sends" to its log (System.out), and its billing
 * answers every order as unpaid (only a test's subclass may override charge).
 */
package wyserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {

    /**
     * What the server answers with; tests change the public fields at any time.
     */
    public static final class Settings {
        /** Registered apps: app id to app secret. */
        public final Map<String, String> apps = new ConcurrentHashMap<>();
        /** Port to listen on; 0 takes a free one. */
        public volatile int port = 0;
        /** When set, init answers status "redirect" with this base URL. */
        public volatile String redirectUrl = null;
        /** Init data: the channel; "" or "3" is the channel path. */
        public volatile String channelNum = "1";
        public volatile String environment = "production";
        public volatile String wxAppId = "wx_stand_in";
        public volatile String fastLoginKey = "fast_login_key";
        public volatile boolean fastLoginEnabled = true;
        /** Init data: the MQTT broker, such as tcp://127.0.0.1:1883; "" for none. */
        public volatile String mqttUrl = "";
        public volatile boolean floatBallDisabled = false;
        public volatile String showGameIcon = "1";
        public volatile String logoUrl = "";
        public volatile String defaultGameUrl = "";
        public volatile String fallbackGameUrl = "";
        /** An H5 splash page that closes completes init instead of the init answer. */
        public volatile boolean fireInitCallbackFromWeb = false;
        public volatile String userAgreementUrl = "";
        public volatile String userPrivacyUrl = "";
        /** Login actions: ask to bind a phone while none is bound, and to verify the real name. */
        public volatile boolean mobileAction = true;
        public volatile boolean realNameAction = true;
        /** Whether those two steps may be skipped ("force" "0") or not ("1"). */
        public volatile boolean forceMobile = false;
        public volatile boolean forceRealName = false;
        /** Adds the "subscribe" action so the SDK listens for pushed messages. */
        public volatile boolean subscribe = false;
    }

    public static final class User {
        public final String id;
        public String name;
        /** As the client sends it: the MD5 of the typed password. */
        public String password;
        public String token;
        /** Only for generated accounts: the password handed to the client once. */
        String plainPassword = "";
        public String phone = "";
        public boolean verified;
        public String realName = "";
        public String idCard = "";
        boolean loggedIn;

        User(String id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.token = randomHex(16);
        }
    }

    public static final class Order {
        public final String orderId;
        public final Map<String, String> fields;
        public boolean paid;

        Order(String orderId, Map<String, String> fields) {
            this.orderId = orderId;
            this.fields = fields;
        }
    }

    private static final String ONE_TAP_TOKEN_PREFIX = "pnstoken-";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    public final Settings settings = new Settings();

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Visitor, WeChat, phone and channel keys to the user id. */
    private final Map<String, String> userKeys = new HashMap<>();
    /** phone + "|" + purpose to the code issued last. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCode = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> adReports = new ArrayList<>();
    private final List<Map<String, String>> launches = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextOrderId = 1;
    private HttpServer http;

    /**
     * Starts the stand-in with one app, prints its URL, and serves until the process ends.
     * Arguments: [appId [appSecret [port]]].
     */
    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer();
        server.settings.apps.put(args.length > 0 ? args[0] : "demo_app", args.length > 1 ? args[1] : "demo_secret");
        if (args.length > 2) {
            server.settings.port = Integer.parseInt(args[2]);
        }
        server.start();
        System.out.println("[SdkServer] serving at " + server.url());
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), settings.port), 0);
        http.createContext("/sdk/", this::handle);
        http.start();
    }

    /** The base URL, such as http://127.0.0.1:40123/. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSmsCode.get(phone);
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByName(String name) {
        for (User user : users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** Gives every user a new token, so the saved ones are no longer known. */
    public synchronized void expireTokens() {
        for (User user : users.values()) {
            user.token = randomHex(16);
        }
    }

    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Map<String, String>> adReports() {
        return new ArrayList<>(adReports);
    }

    /** The app-launch reports. */
    public synchronized List<Map<String, String>> launches() {
        return new ArrayList<>(launches);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath().substring("/sdk/".length());
            synchronized (this) {
                String signError = checkSign(form);
                answer = signError != null ? error(signError) : route(path, form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("server error: " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Map<String, String> form) {
        switch (path) {
            case "init":
                return init();
            case "apl":
                launches.add(form);
                return ok();
            case "register":
                return register(form);
            case "sms_code":
                return smsCode(form);
            case "bind_phone":
                return bindPhone(form);
            case "reset_pwd":
                return resetPwd(form);
            case "real_name":
                return realName(form);
            case "role":
                return role(form);
            case "order/create":
                return createOrder(form);
            case "order/pay":
                return pay(form);
            case "fusion/login":
                return fusionLogin(form);
            case "fusion/pay":
                return fusionPay(form);
            case "ad/report":
                adReports.add(form);
                return ok();
            default:
                if (path.startsWith("login/")) {
                    return login(path.substring("login/".length()), form);
                }
                return error("unknown request: " + path);
        }
    }

    // ---- requests ----

    private Object init() {
        if (settings.redirectUrl != null) {
            Map<String, Object> answer = status("redirect");
            answer.put("url", settings.redirectUrl);
            return answer;
        }
        Map<String, Object> answer = ok();
        answer.put("channel_num", settings.channelNum);
        answer.put("environment", settings.environment);
        answer.put("wx_app_id", settings.wxAppId);
        answer.put("fast_login_key", settings.fastLoginKey);
        answer.put("fast_login_enabled", settings.fastLoginEnabled);
        answer.put("mqtt_url", settings.mqttUrl);
        answer.put("float_ball_disabled", settings.floatBallDisabled);
        answer.put("show_game_icon", settings.showGameIcon);
        answer.put("logo_url", settings.logoUrl);
        answer.put("default_game_url", settings.defaultGameUrl);
        answer.put("fallback_game_url", settings.fallbackGameUrl);
        answer.put("fire_init_callback_from_web", settings.fireInitCallbackFromWeb);
        answer.put("user_agreement_url", settings.userAgreementUrl);
        answer.put("user_privacy_url", settings.userPrivacyUrl);
        return answer;
    }

    private Object login(String type, Map<String, String> form) {
        switch (type) {
            case "visitor":
                return loginAnswer(newUser("yk"));
            case "wx": {
                String code = get(form, "wx_code");
                if (code.isEmpty()) {
                    return error("微信授权失败");
                }
                return loginAnswer(userFor("wx|" + code, "wx"));
            }
            case "check_token": {
                User user = users.get(get(form, "uid"));
                if (user == null || !user.token.equals(get(form, "token"))) {
                    Map<String, Object> answer = status("relogin");
                    answer.put("errmsg", "登录已失效，请重新登录");
                    return answer;
                }
                return loginAnswer(user);
            }
            case "phone": {
                String phone = get(form, "phone");
                if (!isPhone(phone)) {
                    return error("手机号格式错误");
                }
                if (!takeSmsCode(phone, "login", get(form, "sms_code"))) {
                    return error("验证码错误");
                }
                return loginAnswer(userForPhone(phone));
            }
            case "fast": {
                // The carrier stand-in's token names this device's number: "pnstoken-" + number.
                String token = get(form, "fast_token");
                String phone = token.startsWith(ONE_TAP_TOKEN_PREFIX) ? token.substring(ONE_TAP_TOKEN_PREFIX.length()) : "";
                if (!isPhone(phone)) {
                    return error("一键登录失败，请使用其他方式登录");
                }
                return loginAnswer(userForPhone(phone));
            }
            case "account": {
                User user = userByName(get(form, "account"));
                if (user == null) {
                    return error("账号不存在");
                }
                if (!user.password.equals(get(form, "password"))) {
                    return error("密码错误");
                }
                return loginAnswer(user);
            }
            default:
                return error("unknown login type: " + type);
        }
    }

    private Object register(Map<String, String> form) {
        String account = get(form, "account");
        if (!account.matches("[A-Za-z0-9]{6,20}")) {
            return error("账号须为6-20位字母或数字");
        }
        if (get(form, "password").isEmpty()) {
            return error("密码不能为空");
        }
        if (userByName(account) != null) {
            return error("账号已存在");
        }
        User user = new User(String.valueOf(nextUserId++), account, get(form, "password"));
        users.put(user.id, user);
        return loginAnswer(user);
    }

    private Object smsCode(Map<String, String> form) {
        String phone = get(form, "phone");
        String purpose = get(form, "purpose");
        if (!isPhone(phone)) {
            return error("手机号格式错误");
        }
        User owner = userWithPhone(phone);
        switch (purpose) {
            case "login":
                break;
            case "bind_phone":
                if (owner != null) {
                    return error("该手机号已绑定其他账号");
                }
                break;
            case "forget_pwd":
                if (owner == null) {
                    return error("该手机号未绑定账号");
                }
                break;
            default:
                return error("unknown purpose: " + purpose);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone + "|" + purpose, code);
        lastSmsCode.put(phone, code);
        System.out.println("[SdkServer] SMS to " + phone + " (" + purpose + "): " + code);
        return ok();
    }

    private Object bindPhone(Map<String, String> form) {
        User user = users.get(get(form, "uid"));
        String phone = get(form, "phone");
        if (user == null) {
            return error("用户不存在");
        }
        if (!isPhone(phone)) {
            return error("手机号格式错误");
        }
        if (!takeSmsCode(phone, "bind_phone", get(form, "sms_code"))) {
            return error("验证码错误");
        }
        user.phone = phone;
        return ok();
    }

    private Object resetPwd(Map<String, String> form) {
        String phone = get(form, "phone");
        User user = userWithPhone(phone);
        if (user == null) {
            return error("该手机号未绑定账号");
        }
        if (get(form, "password").isEmpty()) {
            return error("密码不能为空");
        }
        if (!takeSmsCode(phone, "forget_pwd", get(form, "sms_code"))) {
            return error("验证码错误");
        }
        user.password = get(form, "password");
        Map<String, Object> answer = ok();
        answer.put("user", userJson(user, false));
        return answer;
    }

    private Object realName(Map<String, String> form) {
        User user = users.get(get(form, "uid"));
        if (user == null || !user.token.equals(get(form, "token"))) {
            return error("登录已失效，请重新登录");
        }
        if (get(form, "real_name").trim().length() < 2) {
            return error("请输入真实姓名");
        }
        if (!isIdCard(get(form, "id_card"))) {
            return error("身份证号码格式错误");
        }
        user.verified = true;
        user.realName = get(form, "real_name");
        user.idCard = get(form, "id_card");
        return ok();
    }

    private Object role(Map<String, String> form) {
        if (!users.containsKey(get(form, "uid"))) {
            return error("用户不存在");
        }
        roles.add(form);
        return ok();
    }

    private Object createOrder(Map<String, String> form) {
        String refused = checkOrder(form);
        if (refused != null) {
            return error(refused);
        }
        Order order = newOrder(form);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("order_id", order.orderId);
        json.put("subject", get(form, "subject"));
        json.put("amount", get(form, "amount"));
        Map<String, Object> answer = ok();
        answer.put("order", json);
        return answer;
    }

    private Object pay(Map<String, String> form) {
        Order order = orders.get(get(form, "order_id"));
        if (order == null || !order.fields.get("uid").equals(get(form, "uid"))) {
            return error("订单不存在");
        }
        return billing(order);
    }

    private Object fusionLogin(Map<String, String> form) {
        String openId = get(form, "open_id");
        if (openId.isEmpty() || get(form, "token").isEmpty()) {
            return error("渠道登录失败");
        }
        User user = userFor("channel|" + get(form, "channel") + "|" + openId, "qd");
        if (!get(form, "name").isEmpty()) {
            user.name = get(form, "name");
        }
        return loginAnswer(user);
    }

    private Object fusionPay(Map<String, String> form) {
        String refused = checkOrder(form);
        if (refused != null) {
            return error(refused);
        }
        return billing(newOrder(form));
    }

    // ---- helpers ----

    private String checkOrder(Map<String, String> form) {
        if (!users.containsKey(get(form, "uid"))) {
            return "请先登录";
        }
        try {
            if (new BigDecimal(get(form, "amount")).signum() <= 0) {
                return "金额错误";
            }
        } catch (NumberFormatException e) {
            return "金额错误";
        }
        return null;
    }

    private Order newOrder(Map<String, String> form) {
        Order order = new Order(String.format("WY%08d", nextOrderId++), form);
        orders.put(order.orderId, order);
        return order;
    }

    private Object billing(Order order) {
        order.paid = charge(order);
        Map<String, Object> answer = status(order.paid ? "ok" : "unpaid");
        answer.put("order_id", order.orderId);
        if (!order.paid) {
            answer.put("errmsg", "订单未支付");
        }
        return answer;
    }

    /** The billing service: it takes no money here, so every order stays unpaid. */
    protected boolean charge(Order order) {
        return false;
    }

    private Map<String, Object> loginAnswer(User user) {
        List<Map<String, String>> actions = new ArrayList<>();
        if (settings.mobileAction && user.phone.isEmpty()) {
            actions.add(action("mobile", settings.forceMobile));
        }
        if (settings.realNameAction && !user.verified) {
            actions.add(action("real_name", settings.forceRealName));
        }
        if (settings.subscribe) {
            actions.add(action("subscribe", false));
        }
        Map<String, Object> answer = ok();
        answer.put("user", userJson(user, !user.loggedIn));
        answer.put("actions", actions);
        user.loggedIn = true;
        return answer;
    }

    private static Map<String, String> action(String type, boolean force) {
        Map<String, String> action = new LinkedHashMap<>();
        action.put("type", type);
        action.put("force", force ? "1" : "0");
        return action;
    }

    private static Map<String, Object> userJson(User user, boolean created) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("password", user.plainPassword);
        json.put("token", user.token);
        json.put("created", created ? "1" : "0");
        json.put("phone", user.phone);
        return json;
    }

    /** A new account with a generated name and password (kept, as a client would send it, as an MD5). */
    private User newUser(String prefix) {
        String id = String.valueOf(nextUserId++);
        String plainPassword = randomHex(8);
        User user = new User(id, prefix + id + String.format("%04d", RANDOM.nextInt(10000)), md5(plainPassword));
        user.plainPassword = plainPassword;
        users.put(id, user);
        return user;
    }

    private User userFor(String key, String prefix) {
        User user = users.get(userKeys.get(key));
        if (user == null) {
            user = newUser(prefix);
            userKeys.put(key, user.id);
        }
        return user;
    }

    private User userForPhone(String phone) {
        User user = userWithPhone(phone);
        if (user == null) {
            user = newUser("sj");
            user.name = phone;
            user.phone = phone;
        }
        return user;
    }

    private User userWithPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private boolean takeSmsCode(String phone, String purpose, String code) {
        String key = phone + "|" + purpose;
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** An 18-place resident ID number: region, a real birth date, sequence, and its check character. */
    static boolean isIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    /** null when the request is signed by a known app, else the reason. */
    private String checkSign(Map<String, String> form) {
        String secret = settings.apps.get(get(form, "app_id"));
        if (secret == null) {
            return "app_id 不存在";
        }
        if (get(form, "time").isEmpty()) {
            return "缺少 time";
        }
        TreeMap<String, String> sorted = new TreeMap<>(form);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        if (!md5(text + secret).equals(get(form, "sign"))) {
            return "签名错误";
        }
        return null;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        return answer;
    }

    private static Map<String, Object> ok() {
        return status("ok");
    }

    private static Map<String, Object> error(String errmsg) {
        Map<String, Object> answer = status("error");
        answer.put("errmsg", errmsg);
        return answer;
    }

    private static String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
