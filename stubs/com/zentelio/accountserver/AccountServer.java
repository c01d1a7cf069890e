// Stand-in for the game's account server: the HTTP API that the SDK's clients (MiniBaseClient
// subclasses) call. It listens on 127.0.0.1 at the port of MNW_SERVER_URL in the app's
// developer_config.properties (the test URL is the same server under the path prefix /test/) and
// keeps accounts, phones, tokens and verification codes in memory. Codes are "sent" by printing
// them and putting them in OUTBOX.
package com.zentelio.accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.shanyan.onekey.OneKeyLogin;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AccountServer {
    /** The last verification code sent to each phone number. */
    public static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();

    /** Daily play time of a user who is not a verified adult, in seconds. */
    private static final long MINOR_PLAY_SECONDS = 3600;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static final Map<String, Account> TOKENS = new HashMap<>();
    private static final Map<String, Long> TOKEN_TIMES = new HashMap<>();
    /** "purpose:phone" -> code; purposes: login, reset, bind, unbind. */
    private static final Map<String, String> CODES = new HashMap<>();
    /** userId -> the phone a bind code was last sent to. */
    private static final Map<String, String> PENDING_BIND = new HashMap<>();
    private static HttpServer server;
    private static int nextUserId = 10001;

    private static class Account {
        String userId;
        String username;
        String password;
        String phone;
        String deviceId;
        String thirdId;
        String idCard;
        int age;
    }

    /** An answer other than 200, such as 401 for an unknown token. */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties settings = new Properties();
        try (FileReader in = new FileReader("src/main/assets/developer_config.properties", StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("MNW_SERVER_URL")).getPort();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", AccountServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        server = http;
        System.out.println("Account server on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/(test/)?", "");
            JsonObject in = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (AccountServer.class) {
                body = route(path, in);
            }
        } catch (HttpError e) {
            status = e.status;
            body = fail(status, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = fail(status, "bad request: " + e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String route(String path, JsonObject in) throws HttpError {
        switch (path) {
            case "user/register":
                return register(str(in, "accountNum"), str(in, "passWord"));
            case "user/ownLogin":
                return ownLogin(in);
            case "user/shanYanLogin":
                return shanYanLogin(str(in, "token"));
            case "user/getVerCode":
                return getVerCode(in);
            case "user/checkVerCode": {
                Account account = find(str(in, "accountNum"));
                boolean right = account != null && account.phone != null
                        && Objects.equals(CODES.get(str(in, "checkType") + ":" + account.phone), str(in, "verifyCode"));
                return right ? ok("验证码正确") : fail(1004, "验证码错误");
            }
            case "user/resetPassword": {
                Account account = find(str(in, "accountNum"));
                if (account == null || account.phone == null || !takeCode("reset", account.phone, str(in, "verifyCode"))) {
                    return fail(1004, "验证码错误");
                }
                account.password = str(in, "newPassword");
                return ok("密码已重置");
            }
            case "user/getBindVerCode":
                return getBindVerCode(in);
            case "user/bindOrUnbind":
                return bindOrUnbind(in);
            case "user/realName":
                return realName(in);
            case "user/logout":
                account(in);
                TOKENS.remove(str(in, "unifiedToken"));
                return ok(null);
            case "user/antiAddiction": {
                Account account = account(in);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("realName", account.idCard != null);
                data.put("adult", account.age >= 18);
                data.put("age", account.age);
                return ok(data);
            }
            case "user/remainPlayTime": {
                Account account = account(in);
                long played = (System.currentTimeMillis() - TOKEN_TIMES.get(str(in, "unifiedToken"))) / 1000;
                return ok(Map.of("remainTime", account.age >= 18 ? -1 : Math.max(0, MINOR_PLAY_SECONDS - played)));
            }
            case "guest/quickLogin":
                return quickLogin(str(in, "deviceUuid"));
            case "authV2/thirdLogin":
                return thirdLogin(JsonParser.parseString(str(in, "ticket")).getAsJsonObject());
            default:
                throw new HttpError(404, "no such endpoint: " + path);
        }
    }

    private static String register(String username, String password) {
        if (isEmpty(username) || isEmpty(password)) {
            return fail(1001, "账号和密码不能为空");
        }
        if (find(username) != null) {
            return fail(1002, "账号已存在");
        }
        Account account = create(username);
        account.password = password;
        return login(account);
    }

    private static String ownLogin(JsonObject in) {
        String loginType = str(in, "loginType");
        if ("OWN_ACCOUNT".equals(loginType)) {
            Account account = find(str(in, "accountNum"));
            if (account == null || account.password == null || !account.password.equals(str(in, "passWord"))) {
                return fail(1003, "账号或密码错误");
            }
            return login(account);
        }
        if ("OWN_PHONE".equals(loginType)) {
            String phone = str(in, "phone");
            if (!takeCode("login", phone, str(in, "verifyCode"))) {
                return fail(1004, "验证码错误");
            }
            Account account = find(phone);
            if (account == null) {
                account = create(phone);
                account.phone = phone;
            }
            return login(account);
        }
        return fail(1000, "不支持的登录方式: " + loginType);
    }

    /** The carrier's one-click token stands for a phone; its account is made on the first login. */
    private static String shanYanLogin(String token) {
        String phone = token == null ? null : OneKeyLogin.phoneOf(token);
        if (phone == null) {
            return fail(1010, "一键登录凭证无效");
        }
        Account account = find(phone);
        if (account == null) {
            account = create(phone);
            account.phone = phone;
        }
        return login(account);
    }

    /** codeType 1: a phone login code to accountNum; 4: a reset code to the account's phone. */
    private static String getVerCode(JsonObject in) throws HttpError {
        int codeType = in.has("codeType") ? in.get("codeType").getAsInt() : 0;
        if (codeType == 1) {
            return send("login", str(in, "accountNum"));
        }
        if (codeType == 4) {
            Account account = in.has("unifiedToken") ? account(in) : find(str(in, "accountNum"));
            if (account == null) {
                return fail(1005, "账号不存在");
            }
            if (account.phone == null) {
                return fail(1006, "账号未绑定手机号");
            }
            return send("reset", account.phone);
        }
        return fail(1000, "不支持的验证码类型: " + codeType);
    }

    /** Type 2: a bind code to the given phone; 3: an unbind code to the account's phone. */
    private static String getBindVerCode(JsonObject in) throws HttpError {
        Account account = account(in);
        int type = in.get("bindOrNotVCodeType").getAsInt();
        if (type == 2) {
            String phone = str(in, "phone");
            Account owner = find(phone);
            if (owner != null && owner != account) {
                return fail(1007, "该手机号已绑定其他账号");
            }
            PENDING_BIND.put(account.userId, phone);
            return send("bind", phone);
        }
        if (type == 3) {
            if (account.phone == null) {
                return fail(1006, "账号未绑定手机号");
            }
            return send("unbind", account.phone);
        }
        return fail(1000, "不支持的验证码类型: " + type);
    }

    /** Type 1 binds the phone the bind code went to; 2 unbinds the account's phone. */
    private static String bindOrUnbind(JsonObject in) throws HttpError {
        Account account = account(in);
        int type = in.get("bindOrUnbindType").getAsInt();
        String code = str(in, "vCode");
        if (type == 1) {
            String phone = PENDING_BIND.get(account.userId);
            if (phone == null || !takeCode("bind", phone, code)) {
                return fail(1004, "验证码错误");
            }
            PENDING_BIND.remove(account.userId);
            account.phone = phone;
            return ok("绑定成功");
        }
        if (type == 2) {
            if (account.phone == null || !takeCode("unbind", account.phone, code)) {
                return fail(1004, "验证码错误");
            }
            account.phone = null;
            return ok("解绑成功");
        }
        return fail(1000, "不支持的操作类型: " + type);
    }

    /** Checks the ID card's form and takes the age from its birth date (digits 7 to 14). */
    private static String realName(JsonObject in) {
        Account account = find(str(in, "userId"));
        String idCard = str(in, "idCard");
        if (account == null) {
            return fail(1005, "账号不存在");
        }
        if (isEmpty(str(in, "idName")) || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return fail(1008, "身份信息有误");
        }
        LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        account.idCard = idCard;
        account.age = Period.between(birth, LocalDate.now()).getYears();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", account.userId);
        data.put("realName", true);
        data.put("age", account.age);
        data.put("adult", account.age >= 18);
        return ok(data);
    }

    /** The guest account of the device, made on its first login. Answers {tars_ret, data}. */
    private static String quickLogin(String deviceUuid) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (isEmpty(deviceUuid)) {
            reply.put("tars_ret", 1);
            return GSON.toJson(reply);
        }
        Account account = ACCOUNTS.stream().filter(a -> deviceUuid.equals(a.deviceId)).findFirst().orElse(null);
        if (account == null) {
            account = create(null);
            account.username = "guest_" + account.userId;
            account.deviceId = deviceUuid;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unifiedToken", newToken(account));
        data.put("userId", account.userId);
        data.put("username", account.username);
        reply.put("tars_ret", 0);
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    /** The ticket holds accessToken, openId, plat and categoryThirdChannelId. */
    private static String thirdLogin(JsonObject ticket) {
        if (isEmpty(str(ticket, "accessToken")) || isEmpty(str(ticket, "openId"))) {
            return fail(1009, "第三方凭证无效");
        }
        String thirdId = str(ticket, "categoryThirdChannelId") + ":" + str(ticket, "openId");
        Account account = ACCOUNTS.stream().filter(a -> thirdId.equals(a.thirdId)).findFirst().orElse(null);
        if (account == null) {
            account = create(null);
            account.username = "third_" + account.userId;
            account.thirdId = thirdId;
        }
        return login(account);
    }

    private static Account create(String username) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.username = username;
        ACCOUNTS.add(account);
        return account;
    }

    /** The account whose username, phone or user id is name. */
    private static Account find(String name) {
        return ACCOUNTS.stream()
                .filter(a -> name != null && (name.equals(a.username) || name.equals(a.phone) || name.equals(a.userId)))
                .findFirst().orElse(null);
    }

    /** The account of the request's unifiedToken; an unknown token answers 401. */
    private static Account account(JsonObject in) throws HttpError {
        Account account = TOKENS.get(str(in, "unifiedToken"));
        if (account == null) {
            throw new HttpError(401, "token无效");
        }
        return account;
    }

    private static String newToken(Account account) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        TOKENS.put(token.toString(), account);
        TOKEN_TIMES.put(token.toString(), System.currentTimeMillis());
        return token.toString();
    }

    /** A new token; the user body (username, userId, phone) travels as a JSON string. */
    private static String login(Account account) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("username", account.username);
        body.put("userId", account.userId);
        body.put("phone", account.phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unifiedToken", newToken(account));
        data.put("userId", account.userId);
        data.put("bodyResult", GSON.toJson(body));
        return ok(data);
    }

    private static String send(String purpose, String phone) {
        if (isEmpty(phone)) {
            return fail(1001, "手机号不能为空");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(purpose + ":" + phone, code);
        OUTBOX.put(phone, code);
        System.out.println("SMS to " + phone + " (" + purpose + "): " + code);
        return ok("验证码已发送");
    }

    /** Whether code is the one sent to phone for purpose; a right code is used up. */
    private static boolean takeCode(String purpose, String phone, String code) {
        return code != null && CODES.remove(purpose + ":" + phone, code);
    }

    private static String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("errorMsg", "");
        reply.put("data", data);
        return GSON.toJson(reply);
    }

    private static String fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("errorMsg", msg);
        return GSON.toJson(reply);
    }

    private static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
