/*
 * Stand-in for the app's API server, written for this project (that server can't be had here).
 * A small working replacement on the JDK's com.sun.net.httpserver and gson: state in memory,
 * listening on 127.0.0.1, port from the system property api.port (default 18080). It answers the
 * paths of com.live.request.impl with the account, feedback and product rules the screens expect.
 * Its SMS gateway and image codes are printed to standard output.
 * On its own (one file, no other build step):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar -Dapi.port=18080 stubs/api/com/live/stub/api/ApiServer.java
 * From tests: ApiServer server = ApiServer.start(); ... server.stop();
 */
package com.live.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
    static final long MINUTE = 60 * 1000L;
    static final long SMS_VALID = 5 * MINUTE;      //短信验证码有效期
    static final long SMS_RESEND = MINUTE;         //同一手机号再次发送需图形验证码的间隔
    static final long RESET_TOKEN_VALID = 10 * MINUTE;
    static final long LOCK_TIME = 10 * MINUTE;     //连续 5 次密码错误后的锁定时间
    static final long ANSWER_AFTER = 2 * MINUTE;   //客服在反馈提交后多久答复
    static final int PRODUCT_COUNT = 23;
    static final int[] PRODUCT_COLORS = {0x3D7CC9, 0x3E9A5C, 0xC97A2E, 0x8257B8};

    /** The feedback categories, id and name. */
    static final String[][] CATEGORIES = {
            {"1", "产品问题 Product"}, {"2", "使用问题 Usage"}, {"3", "功能建议 Suggestion"}, {"4", "其他 Other"}};

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter().nullSafe()).create();
    private final Random random = new SecureRandom();
    private long skew;

    private final Map<String, Account> accounts = new HashMap<>();     //phone -> account
    private final Map<String, String> sessions = new HashMap<>();      //token -> phone
    private final Map<String, Sms> smsCodes = new HashMap<>();         //type:phone -> code
    private final Map<String, String> imageCodes = new HashMap<>();    //phone -> image code
    private final Map<String, Failures> failures = new HashMap<>();    //phone -> wrong passwords
    private final Map<String, Sms> resetTokens = new HashMap<>();      //token -> phone, time
    private final List<Feedback> feedback = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ApiServer server = start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.getPort());
    }

    public static ApiServer start() throws IOException {
        return new ApiServer(Integer.parseInt(System.getProperty("api.port", "18080")));
    }

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what a test may read or do: the printed codes, the support desk, the clock ----

    /** The last SMS code sent for the type (0 register, 1 password reset) and phone, or null. */
    public synchronized String smsCode(int type, String phone) {
        Sms sms = smsCodes.get(type + ":" + phone);
        return sms == null ? null : sms.value;
    }

    /** The image code shown by the last GET /api/code/{phone}, or null once used. */
    public synchronized String imageCode(String phone) {
        return imageCodes.get(phone);
    }

    /** Answers a feedback item as the support desk would. */
    public synchronized void markHandled(int id, String msg) {
        for (Feedback f : feedback) {
            if (f.id == id) {
                f.isHandle = "1";
                f.handleMsg = msg;
            }
        }
    }

    /** Moves the stand-in's clock forward, so codes, tokens and locks expire. */
    public synchronized void advance(long millis) {
        skew += millis;
    }

    private long now() {
        return System.currentTimeMillis() + skew;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.startsWith("/api/code/")) {
                    String phone = path.substring("/api/code/".length());
                    String code = digits(4);
                    imageCodes.put(phone, code);
                    System.out.println("[api stand-in] image code for " + phone + ": " + code);
                    send(ex, 200, "image/png", png(code, 0xF0F4FF, 0x1A3A8A, true));
                } else if (path.matches("/image/product/\\d+\\.png")) {
                    String n = path.replaceAll("\\D", "");
                    send(ex, 200, "image/png", png(n, PRODUCT_COLORS[Integer.parseInt(n) % PRODUCT_COLORS.length], 0xFFFFFF, false));
                } else if (path.matches("/(about|userAgreement|privacyPolicy)\\.html")) {
                    send(ex, 200, "text/html; charset=utf-8", page(path, ex.getRequestURI().getQuery()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            Reply reply = route(path, body, ex);
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    gson.toJson(new Reply(9999, e.toString())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String path, JsonObject body, HttpExchange ex) {
        switch (path) {
            case "/api/verification":
                return verification(body.has("type") ? body.get("type").getAsInt() : 0, str(body, "phone"), str(body, "code"));
            case "/api/register":
                return register(str(body, "phone"), str(body, "password"), str(body, "code"));
            case "/api/login":
                return login(str(body, "phone"), str(body, "password"), str(body, "code"));
            case "/api/token":
                return checkCode(str(body, "phone"), str(body, "code"));
            case "/api/resetPassword":
                return resetPassword(str(body, "phone"), str(body, "password"), str(body, "token"));
            case "/api/product":
                return products(body, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        if (!path.startsWith("/api/user/") && !path.startsWith("/api/feedback")) return null;
        // Everything below needs the token header of a logged-in account.
        String token = null;
        List<String> values = ex.getRequestHeaders().get("token");
        if (values != null) {
            // UserInfoActivity adds its session token after the cached one: the last valid one counts.
            for (String value : values) {
                if (sessions.containsKey(value)) token = value;
            }
        }
        if (token == null) return new Reply(9002, null);
        Account account = accounts.get(sessions.get(token));
        switch (path) {
            case "/api/user/info":
                return new Reply(account);
            case "/api/user/updateInfo":
                Account form = gson.fromJson(body, Account.class);
                account.name = form.name;
                account.sex = form.sex;
                account.birthday = form.birthday;
                account.weight = form.weight;
                account.province = form.province;
                account.city = form.city;
                if (form.equipmentOrigin != null) account.equipmentOrigin = form.equipmentOrigin;
                if (form.opinion != null) account.opinion = form.opinion;
                account.isPerfect = "1";
                return new Reply(null);
            case "/api/user/modifyPassword":
                if (!account.password.equals(str(body, "oldPassword"))) return new Reply(9009, null);
                account.password = str(body, "password");
                return new Reply(null);
            case "/api/user/logout":
                sessions.remove(token);
                return new Reply(null);
            case "/api/feedback/category":
                List<Category> list = new ArrayList<>();
                for (String[] c : CATEGORIES) list.add(new Category(Integer.parseInt(c[0]), c[1]));
                return new Reply(list);
            case "/api/feedback/create":
                Feedback f = gson.fromJson(body, Feedback.class);
                f.id = feedback.size() + 1;
                f.phone = account.phone;
                f.createTime = new Date(now());
                f.isHandle = "0";
                f.handleMsg = null;
                feedback.add(f);
                return new Reply(f.id);
            case "/api/feedback":
                return feedbackPage(account.phone, body);
        }
        return null;
    }

    // ---- account rules ----

    private Reply verification(int type, String phone, String imageCode) {
        boolean registered = accounts.containsKey(phone);
        if (type == 0 && registered) return new Reply(9005, null);
        if (type == 1 && !registered) return new Reply(9006, null);
        Sms last = smsCodes.get(type + ":" + phone);
        if (last != null && now() - last.time < SMS_RESEND) {
            if (imageCode.isEmpty()) return new Reply(9003, null);
            if (!imageCodeMatches(phone, imageCode)) return new Reply(9004, null);
        }
        String code = digits(4);
        smsCodes.put(type + ":" + phone, new Sms(code, now()));
        System.out.println("[api stand-in] SMS to " + phone + ": your " + (type == 0 ? "register" : "password reset")
                + " code is " + code + ", valid for " + SMS_VALID / MINUTE + " minutes");
        return new Reply(null);
    }

    private boolean imageCodeMatches(String phone, String code) {
        String expected = imageCodes.remove(phone);   //一次有效
        return expected != null && expected.equalsIgnoreCase(code);
    }

    /** Checks and uses up the SMS code of the type for the phone. */
    private boolean smsCodeMatches(int type, String phone, String code) {
        Sms sms = smsCodes.get(type + ":" + phone);
        if (sms == null || now() - sms.time > SMS_VALID || !sms.value.equals(code)) return false;
        smsCodes.remove(type + ":" + phone);
        return true;
    }

    private Reply register(String phone, String password, String code) {
        if (accounts.containsKey(phone)) return new Reply(9005, null);
        if (!smsCodeMatches(0, phone, code)) return new Reply(9007, null);
        accounts.put(phone, new Account(phone, password));
        return new Reply(null);
    }

    private Reply login(String phone, String password, String imageCode) {
        Failures f = failures.computeIfAbsent(phone, k -> new Failures());
        if (f.lockedUntil > now()) {
            long minutes = (f.lockedUntil - now() + MINUTE - 1) / MINUTE;
            return new Reply(9010, "账号已锁定，请" + minutes + "分钟后再试 / Account locked, try again in " + minutes + " min");
        }
        if (f.lockedUntil != 0) failures.put(phone, f = new Failures());
        if (f.count >= 3) {
            if (imageCode.isEmpty()) return new Reply(9003, null);
            if (!imageCodeMatches(phone, imageCode)) return new Reply(9004, null);
        }
        Account account = accounts.get(phone);
        if (account == null || !account.password.equals(password)) {
            if (++f.count >= 5) f.lockedUntil = now() + LOCK_TIME;
            return new Reply(9009, null);
        }
        failures.remove(phone);
        String token = newToken();
        sessions.put(token, phone);
        return new Reply(new Session(token, account));
    }

    private Reply checkCode(String phone, String code) {
        if (!smsCodeMatches(1, phone, code)) return new Reply(9007, null);
        String token = newToken();
        resetTokens.put(token, new Sms(phone, now()));
        return new Reply(token);
    }

    private Reply resetPassword(String phone, String password, String token) {
        Sms reset = resetTokens.remove(token);
        if (reset == null || now() - reset.time > RESET_TOKEN_VALID || !reset.value.equals(phone)
                || !accounts.containsKey(phone)) {
            return new Reply(9008, null);
        }
        accounts.get(phone).password = password;
        return new Reply(null);
    }

    // ---- feedback and products ----

    private Reply feedbackPage(String phone, JsonObject form) {
        List<Feedback> mine = new ArrayList<>();
        for (Feedback f : feedback) {
            if (!f.phone.equals(phone)) continue;
            if (!"1".equals(f.isHandle) && now() - f.createTime.getTime() >= ANSWER_AFTER) {
                f.isHandle = "1";   //客服答复
                f.handleMsg = "已收到您关于“" + f.title + "”的反馈，我们会尽快处理。 / We received your feedback on \""
                        + f.title + "\" and are working on it.";
            }
            f.categoryName = null;
            for (String[] c : CATEGORIES) {
                if (c[0].equals(String.valueOf(f.categoryId))) f.categoryName = c[1];
            }
            mine.add(0, f);   //newest first: ids grow with time
        }
        return page(mine, form);
    }

    private Reply products(JsonObject form, String base) {
        List<Product> all = new ArrayList<>();
        for (int i = 1; i <= PRODUCT_COUNT; i++) {
            all.add(new Product(String.format("配件 Accessory %02d", i), base + "/image/product/" + i + ".png",
                    "http://www.vendor.example/product/" + i));
        }
        return page(all, form);
    }

    /** One page of the list as the paging form asks, with count the total. */
    private Reply page(List<?> all, JsonObject form) {
        int size = form.has("pageSize") ? form.get("pageSize").getAsInt() : 10;
        int page = form.has("page") ? form.get("page").getAsInt() : 1;
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        Reply reply = new Reply(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        reply.count = all.size();
        return reply;
    }

    // ---- pages and images ----

    private static byte[] page(String path, String query) {
        boolean zh = query != null && query.matches("(.*&)?lang=zh.*");
        String title, text;
        if (path.startsWith("/about")) {
            title = zh ? "关于我们" : "About us";
            text = zh ? "本应用连接您的蓝牙设备，并提供账号、反馈与产品信息服务。" : "This app connects your Bluetooth devices and offers account, feedback and product services.";
        } else if (path.startsWith("/user")) {
            title = zh ? "服务协议" : "Terms of service";
            text = zh ? "使用本应用即表示您同意按说明使用设备，并对账号下的操作负责。" : "By using this app you agree to use the devices as instructed and are responsible for what is done with your account.";
        } else {
            title = zh ? "隐私政策" : "Privacy policy";
            text = zh ? "我们只保存您的手机号、资料与反馈，用于提供服务，不会出售给他人。" : "We keep only your phone number, profile and feedback to provide the service, and never sell them.";
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Digits 0-9 in a 5x7 bitmap font, one int a row, the high bit the leftmost. */
    private static final int[] FONT = {
            0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E, 0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E,
            0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F, 0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E,
            0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02, 0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E,
            0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E, 0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08,
            0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E, 0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C};

    /** Draws the digits into a PNG; noisy ones get a shifted baseline per digit and stray dots. */
    private byte[] png(String digits, int background, int ink, boolean noisy) {
        int scale = 5, pad = 10;
        int width = pad * 2 + digits.length() * 6 * scale, height = pad * 2 + 7 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, noisy && random.nextInt(12) == 0 ? ink : background);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int dy = noisy ? random.nextInt(pad) - pad / 2 : 0;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((FONT[d * 7 + row] >> (4 - col) & 1) == 0) continue;
                    for (int py = 0; py < scale; py++) {
                        for (int px = 0; px < scale; px++) {
                            image.setRGB(pad + (i * 6 + col) * scale + px, pad + dy + row * scale + py, ink);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- JSON shapes ----

    /** Reply envelope: code 0 for success, else the error code (msg for 9010 and 9999). */
    static class Reply {
        int code;
        String msg;
        Integer count;
        Object data;

        Reply(Object data) {
            this.data = data;
        }

        Reply(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /** An account as UserAccount reads it; phone and password stay on the server. */
    static class Account {
        transient String phone;
        transient String password;
        String name;
        String sex;
        Date birthday;
        int weight;
        String province;
        String city;
        String isPerfect = "0";
        String equipmentOrigin;
        String opinion;

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    static class Session {
        String id;
        Account account;

        Session(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    /** A value (code or phone) with the time it was made. */
    static class Sms {
        final String value;
        final long time;

        Sms(String value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    static class Failures {
        int count;
        long lockedUntil;
    }

    static class Category {
        int id;
        String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Feedback {
        int id;
        transient String phone;
        String title;
        String description;
        int categoryId;
        String categoryName;
        Date createTime;
        String isHandle;
        String handleMsg;
    }

    static class Product {
        String title;
        String imageUrl;
        String jumpUrl;

        Product(String title, String imageUrl, String jumpUrl) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.jumpUrl = jumpUrl;
        }
    }

    /**
     * Dates: read as the app writes them (yyyy-MM-dd'T'HH:mm:ss, local time), written in ISO 8601
     * with the zone, which the app's plain Gson reads.
     */
    static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            String s = in.nextString();
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(s);
            } catch (ParseException e) {
                throw new JsonSyntaxException(s, e);
            }
        }
    }
}
