/*
 * Stand-in for the app's cloud back end (the server behind com.solribex.app.NetWork.okhttp.API),
 * which is not available here. A small in-memory HTTP server (JDK com.sun.net.httpserver + Gson)
 * that serves every endpoint the app calls and computes each answer from what the app sent it.
 * The SMS gateway is replaced by the log line "SMS <phone> <code>" (stdout and getLog()).
 * Every JSON answer is {"status":1|0,"code":"success"|"fail","message":"…","data":…}.
 *
 * In-process: BackendServer s = new BackendServer(0).start(); then System.setProperty(
 * "solribex.api.base", s.baseUrl()) before API is loaded; s.stop() at the end.
 * Alone: java -cp <classes>:<gson.jar> backend.BackendServer [port, default 8201] [forceVersion]
 * (forceVersion also from the system property "forceVersion", read at each update check, default 0).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    static final String[][] SEX = {{"男宝", "1"}, {"女宝", "2"}};
    static final String[][] RELATION = {{"爸爸", "1"}, {"妈妈", "2"}, {"爷爷", "3"}, {"奶奶", "4"}, {"外公", "5"}, {"外婆", "6"}, {"其他", "7"}};
    // diaper size -> its default wetness threshold
    static final String[][] SIZES = {{"NB", "60"}, {"S", "70"}, {"M", "80"}, {"L", "90"}, {"XL", "100"}};
    static final String DEFAULT_WARNING = "60";
    static final Duration STALE = Duration.ofMinutes(5);
    static final int WET = 0, CHANGE = 1, PRONE = 2;
    static final String APK = "download/solribex.apk";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    static class User {
        String customerId, mobilePhone, nickName, birthday, relation, headImage, wetWarningDefaultValue = DEFAULT_WARNING;
    }

    static class Baby {
        String babyId, owner, nickName, birthday, headImage, hardwareSize, provinceId, cityId, districtId, address, devicesId;
        int sex;
    }

    static class Device {
        String devicesId, realDevicesId, babyId, owner, devicesVersion;
        int wetWarning, napWarning, connectionType, wet, electrical;
        boolean nap, connected, alarm;
        LocalDateTime bound, lastSync, lastChange;
        List<JsonObject> readings = new ArrayList<>();
    }

    static class Event {
        String babyId;
        int kind;
        LocalDateTime time;
    }

    /** A request the server refuses: answered with status 0 and this message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static class Reply {
        int http = 200;
        String type;
        byte[] body;
    }

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final byte[] apk;
    private final List<String> log = new ArrayList<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Baby> babies = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** port 0 = a free loopback port (see port()). */
    public BackendServer(int port) {
        apk = makeApk();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        log("BackendServer listening on " + baseUrl() + " (forceVersion " + forceVersion() + ")");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** 强制更新的版本号：系统属性 forceVersion，默认 0 */
    static int forceVersion() {
        return Integer.getInteger("forceVersion", 0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8201/", the value for the system property solribex.api.base. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    /** How many requests "METHOD path" (e.g. "GET api/babies") the server has had. */
    public synchronized int requests(String methodAndPath) {
        return requests.getOrDefault(methodAndPath, 0);
    }

    synchronized void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8201;
        if (args.length > 1) {
            System.setProperty("forceVersion", args[1]);
        }
        new BackendServer(port).start();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (Refused e) {
            reply = json(fail(e.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | IllegalArgumentException | DateTimeException e) {
            reply = json(fail("参数错误"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(fail("服务器错误"));
            reply.http = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        requests.merge(method + " " + path, 1, Integer::sum);
        byte[] body = ex.getRequestBody().readAllBytes();
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : server.getAddress().getAddress().getHostAddress() + ":" + port()) + "/";

        // open to everybody
        if (method.equals("GET") && path.equals("privacy.html")) {
            return raw(200, "text/html; charset=utf-8", privacy().getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("GET") && path.equals(APK)) {
            return raw(200, "application/vnd.android.package-archive", apk);
        }
        if (method.equals("GET") && path.startsWith("files/")) {
            byte[] file = files.get(path.substring(6));
            if (file == null) {
                return notFound();
            }
            String type = URLConnection.guessContentTypeFromName(path);
            return raw(200, type == null ? "application/octet-stream" : type, file);
        }
        if (method.equals("GET") && path.equals("api/app/version")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("forceVersion", forceVersion());
            data.put("downloadUrl", base + APK);
            return json(ok("查询成功", data));
        }
        if (method.equals("POST") && path.equals("api/sms/code")) {
            return json(sms(form(text(body))));
        }
        if (method.equals("POST") && path.equals("api/login")) {
            return json(login(object(body)));
        }
        if (!path.startsWith("api/")) {
            return notFound();
        }

        // the rest needs a known token
        String token = ex.getRequestHeaders().getFirst("token");
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            return json(fail("登录已过期，请重新登录"));
        }
        switch (method + " " + path) {
            case "POST api/logout":
                tokens.remove(token);
                return json(ok("退出成功", null));
            case "GET api/user/info":
                return json(ok("查询成功", userMap(user)));
            case "PUT api/user/info":
                return json(updateUser(user, object(body)));
            case "GET api/options/sex":
                return json(ok("查询成功", options(SEX)));
            case "GET api/options/relation":
                return json(ok("查询成功", options(RELATION)));
            case "GET api/options/hardwareSize":
                return json(ok("查询成功", options(SIZES)));
            case "GET api/babies":
                return json(ok("查询成功", babyList(user)));
            case "POST api/babies":
                return json(addBaby(user, object(body)));
            case "GET api/devices":
                return json(ok("查询成功", deviceList(user)));
            case "POST api/devices/bind":
                return json(bind(user, query.get("babyId"), object(body)));
            case "POST api/devices/unbind":
                return json(unbind(user, form(text(body))));
            case "POST api/readings":
                return json(reading(user, object(body)));
            case "POST api/upload/image":
                return json(upload(ex.getRequestHeaders().getFirst("Content-Type"), body, base));
            default:
                break;
        }
        if (path.startsWith("api/babies/")) {
            Baby baby = ownBaby(user, path.substring("api/babies/".length()));
            if (method.equals("PUT")) {
                return json(updateBaby(baby, object(body)));
            }
            if (method.equals("DELETE")) {
                return json(deleteBaby(baby));
            }
        }
        if (path.startsWith("api/devices/")) {
            String id = path.substring("api/devices/".length());
            if (method.equals("GET") && id.equals("wetWarningDefaultValue")) {
                return json(ok("查询成功", Integer.parseInt(user.wetWarningDefaultValue)));
            }
            if (method.equals("GET")) {
                return json(ok("查询成功", deviceInfo(ownDevice(user, id))));
            }
            if (method.equals("PUT")) {
                return json(updateDevice(ownDevice(user, id), object(body)));
            }
        }
        String[] parts = path.split("/");
        if (method.equals("GET") && parts.length == 4 && parts[1].equals("stats")) {
            int kind = parts[2].equals("wet") ? WET : parts[2].equals("change") ? CHANGE : parts[2].equals("prone") ? PRONE : -1;
            if (kind >= 0 && parts[3].equals("groups")) {
                return json(groups(user, kind, query));
            }
            if (kind >= 0 && parts[3].equals("details")) {
                return json(details(user, kind, query));
            }
        }
        return notFound();
    }

    Reply json(Object answer) {
        return raw(200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    Reply raw(int http, String type, byte[] body) {
        Reply reply = new Reply();
        reply.http = http;
        reply.type = type;
        reply.body = body;
        return reply;
    }

    Reply notFound() {
        Reply reply = json(fail("接口不存在"));
        reply.http = 404;
        return reply;
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        answer.put("code", "success");
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("code", "fail");
        answer.put("message", message);
        answer.put("data", null);
        return answer;
    }

    static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    static JsonObject object(byte[] body) {
        JsonElement element = JsonParser.parseString(text(body));
        if (!element.isJsonObject()) {
            throw new Refused("参数错误");
        }
        return element.getAsJsonObject();
    }

    /** key=value&… (query strings and form bodies) */
    static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** a number or a numeric string; def when absent or empty */
    static int integer(JsonObject o, String key, int def) {
        String s = str(o, key);
        return blank(s) ? def : (int) Double.parseDouble(s.trim());
    }

    String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String label(String[][] options, String value) {
        for (String[] option : options) {
            if (option[1].equals(value)) {
                return option[0];
            }
        }
        return null;
    }

    static List<Map<String, Object>> options(String[][] options) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] option : options) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("label", option[0]);
            item.put("value", option[1]);
            list.add(item);
        }
        return list;
    }

    /** "2019-7-6" -> "2019-07-06"; anything else as sent */
    static String day(String s) {
        if (blank(s)) {
            return null;
        }
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("y-M-d")).format(DATE);
        } catch (DateTimeException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- login and profile

    Map<String, Object> sms(Map<String, String> form) {
        String phone = form.get("mobilePhone");
        if (blank(phone)) {
            return fail("手机号不能为空");
        }
        phone = phone.trim();
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        log("SMS " + phone + " " + code);
        return ok("验证码已发送", null);
    }

    Map<String, Object> login(JsonObject body) {
        String phone = str(body, "mobilePhone");
        String code = str(body, "smsCode");
        if (blank(phone) || blank(code)) {
            return fail("手机号和验证码不能为空");
        }
        phone = phone.trim();
        if (!code.trim().equals(smsCodes.get(phone))) {
            return fail("验证码错误");
        }
        smsCodes.remove(phone);
        User user = userByPhone(phone);
        if (user == null) {
            user = new User();
            user.customerId = newId();
            user.mobilePhone = phone;
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(user.customerId, user);
        }
        String token = newId();
        tokens.put(token, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("customerId", user.customerId);
        data.put("wetWarningDefaultValue", user.wetWarningDefaultValue);
        return ok("登录成功", data);
    }

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.mobilePhone)) {
                return user;
            }
        }
        return null;
    }

    static Map<String, Object> userMap(User user) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("customerId", user.customerId);
        map.put("nickName", user.nickName);
        map.put("mobilePhone", user.mobilePhone);
        map.put("birthday", user.birthday);
        map.put("relation", user.relation);
        map.put("relationName", label(RELATION, user.relation));
        map.put("headImage", user.headImage);
        map.put("wetWarningDefaultValue", user.wetWarningDefaultValue);
        return map;
    }

    Map<String, Object> updateUser(User user, JsonObject body) {
        String customerId = str(body, "customerId");
        if (!blank(customerId) && !customerId.equals(user.customerId)) {
            return fail("用户不匹配");
        }
        String phone = str(body, "mobilePhone");
        if (!blank(phone)) {
            User other = userByPhone(phone.trim());
            if (other != null && other != user) {
                return fail("该手机号已被使用");
            }
            user.mobilePhone = phone.trim();
        }
        if (body.has("nickName")) {
            user.nickName = str(body, "nickName");
        }
        if (body.has("birthday")) {
            user.birthday = day(str(body, "birthday"));
        }
        if (body.has("relation")) {
            user.relation = str(body, "relation");
        }
        if (body.has("headImage")) {
            user.headImage = str(body, "headImage");
        }
        if (integer(body, "wetWarningDefaultValue", 0) > 0) {
            user.wetWarningDefaultValue = String.valueOf(integer(body, "wetWarningDefaultValue", 0));
        }
        return ok("保存成功", userMap(user));
    }

    // ---------------------------------------------------------------- babies

    Baby ownBaby(User user, String babyId) {
        Baby baby = babyId == null ? null : babies.get(babyId);
        if (baby == null || !baby.owner.equals(user.customerId)) {
            throw new Refused("宝宝不存在");
        }
        return baby;
    }

    List<Map<String, Object>> babyList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Baby baby : babies.values()) {
            if (baby.owner.equals(user.customerId)) {
                list.add(babyMap(baby));
            }
        }
        return list;
    }

    Map<String, Object> babyMap(Baby baby) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("babyId", baby.babyId);
        map.put("realName", null);
        map.put("englishName", null);
        map.put("nickName", baby.nickName);
        map.put("sex", baby.sex);
        map.put("sexName", label(SEX, String.valueOf(baby.sex)));
        map.put("birthday", baby.birthday);
        map.put("headImage", baby.headImage);
        map.put("hardwareSize", baby.hardwareSize);
        map.put("provinceId", baby.provinceId);
        map.put("cityId", baby.cityId);
        map.put("districtId", baby.districtId);
        Device device = baby.devicesId == null ? null : devices.get(baby.devicesId);
        map.put("devicesData", device == null ? null : devicesData(device));
        return map;
    }

    Map<String, Object> addBaby(User user, JsonObject body) {
        if (blank(str(body, "nickName"))) {
            return fail("请输入昵称");
        }
        Baby baby = new Baby();
        baby.babyId = newId();
        baby.owner = user.customerId;
        baby.nickName = str(body, "nickName").trim();
        baby.sex = integer(body, "sex", 0);
        baby.birthday = day(str(body, "birthday"));
        baby.headImage = str(body, "headImage");
        baby.hardwareSize = blank(str(body, "hardwareSize")) ? null : str(body, "hardwareSize");
        baby.provinceId = str(body, "provinceId");
        baby.cityId = str(body, "cityId");
        baby.districtId = str(body, "districtId");
        baby.address = str(body, "address");
        babies.put(baby.babyId, baby);
        return ok("添加成功", babyMap(baby));
    }

    Map<String, Object> updateBaby(Baby baby, JsonObject body) {
        if (body.has("nickName") && !blank(str(body, "nickName"))) {
            baby.nickName = str(body, "nickName").trim();
        }
        if (body.has("sex")) {
            baby.sex = integer(body, "sex", baby.sex);
        }
        if (body.has("birthday")) {
            baby.birthday = day(str(body, "birthday"));
        }
        if (body.has("headImage")) {
            baby.headImage = str(body, "headImage");
        }
        if (body.has("hardwareSize")) {
            baby.hardwareSize = blank(str(body, "hardwareSize")) ? null : str(body, "hardwareSize");
        }
        return ok("修改成功", true);
    }

    Map<String, Object> deleteBaby(Baby baby) {
        if (baby.devicesId != null) {
            devices.remove(baby.devicesId);
        }
        babies.remove(baby.babyId);
        events.removeIf(e -> e.babyId.equals(baby.babyId));
        return ok("删除成功", true);
    }

    // ---------------------------------------------------------------- devices

    Device ownDevice(User user, String devicesId) {
        Device device = devicesId == null ? null : devices.get(devicesId);
        if (device == null || !device.owner.equals(user.customerId)) {
            throw new Refused("设备不存在");
        }
        return device;
    }

    Device byAddress(String realDevicesId) {
        for (Device device : devices.values()) {
            if (device.realDevicesId.equalsIgnoreCase(realDevicesId)) {
                return device;
            }
        }
        return null;
    }

    int connectionStatus(Device device) {
        return device.connected && device.lastSync != null
                && Duration.between(device.lastSync, LocalDateTime.now()).compareTo(STALE) <= 0 ? 1 : 0;
    }

    static String wetName(Device device) {
        if (device.wet > device.wetWarning) {
            return "尿湿";
        }
        return device.wet * 5 / Math.max(1, device.wetWarning) >= 4 ? "湿润" : "干爽";
    }

    /** how long ago the diaper was changed (or the clip bound), e.g. "12分钟前" */
    static String since(LocalDateTime time) {
        long s = Math.max(0, Duration.between(time, LocalDateTime.now()).getSeconds());
        return s < 60 ? s + "秒前" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前" : s / 86400 + "天前";
    }

    Map<String, Object> devicesData(Device device) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("devicesId", device.devicesId);
        map.put("realDevicesId", device.realDevicesId);
        map.put("devicesElectrical", device.electrical);
        map.put("nap", device.nap);
        map.put("wet", device.wet);
        map.put("wetName", wetName(device));
        map.put("changeTime", since(device.lastChange != null ? device.lastChange : device.bound));
        map.put("wetWarning", device.wetWarning);
        map.put("lastSyncDataTime", device.lastSync == null ? null : device.lastSync.format(TIME));
        map.put("devicesConnectionStatus", connectionStatus(device));
        return map;
    }

    Map<String, Object> deviceInfo(Device device) {
        Baby baby = babies.get(device.babyId);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("devicesId", device.devicesId);
        map.put("realDevicesId", device.realDevicesId);
        map.put("babyId", device.babyId);
        map.put("nickName", baby.nickName);
        map.put("hardwareSize", baby.hardwareSize);
        map.put("wetWarning", device.wetWarning);
        map.put("napWarning", device.napWarning);
        map.put("connectionType", device.connectionType);
        map.put("connectionStatus", connectionStatus(device));
        map.put("devicesVersion", device.devicesVersion);
        return map;
    }

    Map<String, Object> deviceList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.owner.equals(user.customerId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("devicesId", device.devicesId);
                item.put("babyId", device.babyId);
                item.put("realDevicesId", device.realDevicesId);
                item.put("nickName", babies.get(device.babyId).nickName);
                list.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    Map<String, Object> bind(User user, String babyId, JsonObject body) {
        Baby baby = ownBaby(user, babyId);
        String address = str(body, "realDevicesId");
        if (blank(address)) {
            return fail("设备编号不能为空");
        }
        if (baby.devicesId != null) {
            return fail("该宝宝已绑定设备");
        }
        if (byAddress(address.trim()) != null) {
            return fail("该设备已被绑定");
        }
        Device device = new Device();
        device.devicesId = newId();
        device.realDevicesId = address.trim();
        device.babyId = baby.babyId;
        device.owner = user.customerId;
        int warning = integer(body, "wetWarning", 0);
        device.wetWarning = warning > 0 ? warning : Integer.parseInt(user.wetWarningDefaultValue);
        device.napWarning = integer(body, "napWarning", 0);
        device.connectionType = integer(body, "connectionType", 0);
        device.devicesVersion = str(body, "devicesVersion");
        device.bound = LocalDateTime.now();
        devices.put(device.devicesId, device);
        baby.devicesId = device.devicesId;
        return ok("绑定成功", deviceInfo(device));
    }

    Map<String, Object> unbind(User user, Map<String, String> form) {
        Device device = ownDevice(user, form.get("devicesId"));
        String babyId = form.get("babyId");
        if (!blank(babyId) && !babyId.equals(device.babyId)) {
            return fail("设备未绑定该宝宝");
        }
        devices.remove(device.devicesId);
        babies.get(device.babyId).devicesId = null;
        return ok("解绑成功", true);
    }

    Map<String, Object> updateDevice(Device device, JsonObject body) {
        String address = str(body, "realDevicesId");
        if (!blank(address) && !address.trim().equalsIgnoreCase(device.realDevicesId)) {
            if (byAddress(address.trim()) != null) {
                return fail("该设备已被绑定");
            }
            device.realDevicesId = address.trim();
        }
        device.connectionType = integer(body, "connectionType", device.connectionType);
        if (body.has("devicesVersion")) {
            device.devicesVersion = str(body, "devicesVersion");
        }
        device.napWarning = integer(body, "napWarning", device.napWarning);
        int warning = integer(body, "wetWarning", 0);
        if (warning > 0) {
            device.wetWarning = warning;
        }
        return ok("修改成功", deviceInfo(device));
    }

    // ---------------------------------------------------------------- readings and events

    /**
     * One reading relayed by the phone (devicesId = the clip's Bluetooth address). cpStatus 2 means
     * the clip is off: the device goes offline. Otherwise: a rise over the threshold is a wet alarm,
     * the next fall back to or under it a diaper change, and a change to posture 7 a prone-sleep event.
     */
    Map<String, Object> reading(User user, JsonObject body) {
        String address = str(body, "devicesId");
        Device device = blank(address) ? null : byAddress(address.trim());
        if (device == null || !device.owner.equals(user.customerId)) {
            return fail("设备未绑定");
        }
        String recordDate = str(body, "recordDate");
        LocalDateTime time = blank(recordDate) ? LocalDateTime.now() : LocalDateTime.parse(recordDate.trim(), TIME);
        int humidity = integer(body, "humidity", device.wet);
        int posture = integer(body, "posture", 0);
        JsonObject stored = body.deepCopy();
        stored.addProperty("babyId", device.babyId);
        device.readings.add(stored);

        device.electrical = integer(body, "devicesElectrical", device.electrical);
        device.lastSync = time;
        if (integer(body, "cpStatus", 1) == 2) {
            device.connected = false;
        } else {
            device.connected = true;
            device.wet = humidity;
            if (humidity > device.wetWarning && !device.alarm) {
                device.alarm = true;
                event(device, WET, time);
            } else if (humidity <= device.wetWarning && device.alarm) {
                device.alarm = false;
                device.lastChange = time;
                event(device, CHANGE, time);
            }
            boolean prone = posture == 7;
            if (prone && !device.nap) {
                event(device, PRONE, time);
            }
            device.nap = prone;
        }
        Map<String, Object> data = devicesData(device);
        data.put("alarm", device.alarm);
        data.put("readings", device.readings.size());
        return ok("上传成功", data);
    }

    void event(Device device, int kind, LocalDateTime time) {
        Event event = new Event();
        event.babyId = device.babyId;
        event.kind = kind;
        event.time = time;
        events.add(event);
        log("EVENT " + (kind == WET ? "wet" : kind == CHANGE ? "change" : "prone") + " " + device.babyId + " " + time.format(TIME));
    }

    // ---------------------------------------------------------------- statistics

    /** type 0 近7天, 1 近30天 (daily), 2 近12个月 (monthly), 3 本月 or month=yyyy-MM (daily) */
    static class Range {
        LocalDate first, last;
        boolean monthly;
        String text;
    }

    static Range range(Map<String, String> query) {
        String type = query.getOrDefault("type", "0");
        LocalDate today = LocalDate.now();
        Range range = new Range();
        range.last = today;
        switch (type) {
            case "0":
                range.first = today.minusDays(6);
                break;
            case "1":
                range.first = today.minusDays(29);
                break;
            case "2":
                range.monthly = true;
                range.first = YearMonth.from(today).minusMonths(11).atDay(1);
                break;
            case "3":
                String month = query.get("month");
                YearMonth ym = blank(month) ? YearMonth.from(today) : YearMonth.parse(month.trim(), MONTH);
                range.first = ym.atDay(1);
                range.last = ym.atEndOfMonth();
                break;
            default:
                throw new Refused("参数错误");
        }
        range.text = range.monthly ? range.first.format(MONTH) + " 至 " + range.last.format(MONTH)
                : range.first.format(DATE) + " 至 " + range.last.format(DATE);
        return range;
    }

    List<Event> events(Baby baby, int kind, Range range) {
        List<Event> list = new ArrayList<>();
        for (Event event : events) {
            LocalDate date = event.time.toLocalDate();
            if (event.babyId.equals(baby.babyId) && event.kind == kind && !date.isBefore(range.first) && !date.isAfter(range.last)) {
                list.add(event);
            }
        }
        return list;
    }

    Map<String, Object> groups(User user, int kind, Map<String, String> query) {
        Baby baby = ownBaby(user, query.get("babyId"));
        Range range = range(query);
        List<Event> list = events(baby, kind, range);
        List<Map<String, Object>> groups = new ArrayList<>();
        if (range.monthly) {
            for (YearMonth m = YearMonth.from(range.first); !m.isAfter(YearMonth.from(range.last)); m = m.plusMonths(1)) {
                int count = 0;
                for (Event event : list) {
                    count += YearMonth.from(event.time).equals(m) ? 1 : 0;
                }
                groups.add(group(m.format(MONTH), count));
            }
        } else {
            for (LocalDate d = range.first; !d.isAfter(range.last); d = d.plusDays(1)) {
                int count = 0;
                for (Event event : list) {
                    count += event.time.toLocalDate().equals(d) ? 1 : 0;
                }
                groups.add(group(d.format(DAY), count));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("showDate", range.text);
        data.put("groupResList", groups);
        return ok("查询成功", data);
    }

    static Map<String, Object> group(String showDate, int count) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("showDate", showDate);
        group.put("warningNumber", count);
        return group;
    }

    Map<String, Object> details(User user, int kind, Map<String, String> query) {
        Baby baby = ownBaby(user, query.get("babyId"));
        Range range = range(query);
        int pageNum = Math.max(1, Integer.parseInt(query.getOrDefault("pageNum", "1")));
        int pageSize = Math.max(1, Integer.parseInt(query.getOrDefault("pageSize", "10")));
        List<Event> list = events(baby, kind, range);
        list.sort(Comparator.comparing((Event e) -> e.time).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(list.size(), pageNum * pageSize); i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("createTime", list.get(i).time.format(TIME));
            item.put("humidityName", kind == WET ? "尿湿" : kind == CHANGE ? "换片" : null);
            item.put("postureName", kind == PRONE ? "趴睡" : null);
            page.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("showDate", range.text);
        data.put("total", list.size());
        data.put("list", page);
        return ok("查询成功", data);
    }

    // ---------------------------------------------------------------- files

    /** multipart/form-data: the first part named "file" is stored; data = its URL */
    Map<String, Object> upload(String contentType, byte[] body, String base) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fail("没有文件");
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                String ext = "";
                int fn = headers.indexOf("filename=\"");
                if (fn >= 0) {
                    String name = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                    int dot = name.lastIndexOf('.');
                    ext = dot >= 0 ? name.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
                }
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String stored = newId() + ext.toLowerCase();
                files.put(stored, content);
                log("UPLOAD " + stored + " " + content.length + " bytes");
                return ok("上传成功", base + "files/" + stored);
            }
            start = next;
        }
        return fail("没有文件");
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** a zip-shaped package of some hundred KB, so a download shows progress */
    byte[] makeApk() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.solribex.app\" android:versionCode=\"" + forceVersion() + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[256 * 1024];
            new Random(forceVersion()).nextBytes(filler);
            zip.write(filler);
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static String privacy() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户隐私协议</title></head><body>"
                + "<h3>用户隐私协议</h3>"
                + "<p>为提供尿湿提醒服务，我们会保存您的手机号、昵称、宝宝资料（昵称、性别、生日、尿不湿尺码、头像）"
                + "以及与宝宝绑定的设备所上传的湿度、睡姿、电量数据。</p>"
                + "<p>这些数据仅用于向您展示宝宝状态、发送提醒和生成统计，不会提供给第三方。</p>"
                + "<p>退出登录后登录凭证立即失效；删除宝宝时，其设备绑定和统计记录一并删除。</p>"
                + "</body></html>";
    }
}
