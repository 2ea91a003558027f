package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (not the real service): a small in-memory server on 127.0.0.1 that answers
 * the calls the app makes to its server (form-encoded POSTs under /stormcancer/api/ and /service/api/, signed with
 * token), the avatar upload, image paths and article pages. Its data is seeded from /backend/data.json on the class
 * path.
 * Keys starting with "_" are server-only and never sent; a string under a reference key (patient, doctor, visitor,
 * followUpPlan, combo, the team's doctor lists) is the id of a row in the matching table and is sent as that row.
 */
public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final Pattern API = Pattern.compile("/(?:stormcancer|service)/api/([^/]+)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern DRUG = Pattern.compile("drugTherapieList\\[(\\d+)]\\.(\\w+)");
    private static final String[] RECORD_FIELDS = {"followUpType", "supervisoryPersonnel", "temperature", "pulseRate",
            "respiratoryRate", "bloodPressure", "symptomsSyndromes", "otherSymptoms", "lifestyleCounselling",
            "otherCounselling", "stupefacient", "untowardEffect", "complication", "guidanceContent", "otherContent",
            "treatmentSuggestion", "stopReasons", "kps"};
    /** 1x1 PNG served for the seed data's image paths. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Map<String, String> REFS = new HashMap<>();

    static {
        String[] refs = {"patient", "patients", "visitor", "visitors", "doctor", "doctors", "followUpPlan", "plans",
                "combo", "combos", "chiefPhysician", "doctors", "familyDoctor", "doctors",
                "generalPractitioner", "doctors", "specialist", "doctors"};
        for (int i = 0; i < refs.length; i += 2) {
            REFS.put(refs[i], refs[i + 1]);
        }
    }

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> api = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, String> sms = new HashMap<>();
    private int seq = 1000;

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/data.json"),
                StandardCharsets.UTF_8)) {
            db = new Gson().fromJson(r, JsonObject.class);
        }
        seedImages(db);
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last code sendSms sent to this mobile, or null (for tests). */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
        System.out.println("backend stand-in on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        // The app's upload URL ends in a space (sent as %20).
        String path = ex.getRequestURI().getPath().trim();
        byte[] body = readAll(ex.getRequestBody());
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        Matcher m = API.matcher(path);
        if (m.matches()) {
            JsonObject res;
            if (m.group(1).equals("img")) {
                res = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(body, StandardCharsets.UTF_8), p);
                try {
                    res = call(m.group(1), p);
                } catch (RuntimeException e) {
                    res = fail("服务器错误: " + e);
                }
            }
            out = res.toString().getBytes(StandardCharsets.UTF_8);
        } else if (images.containsKey(path)) {
            out = images.get(path);
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else {
            JsonObject a = path.startsWith("/stormcancer/article/") ? find("articles", path.substring(21)) : null;
            type = "text/html;charset=UTF-8";
            if (a == null) {
                code = 404;
                out = "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                out = ("<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h1>"
                        + s(a, "title") + "</h1><p>" + s(a, "_content") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject call(String name, Map<String, String> p) {
        if (!signed(p)) {
            return fail("token error");
        }
        Function<Map<String, String>, JsonObject> h = api.get(name);
        return h == null ? fail("接口不存在") : h.apply(p);
    }

    /** multipart/form-data: doctorId, token and one file part; the file is kept under a new path. */
    private JsonObject upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return fail("上传格式错误");
        }
        Map<String, String> p = new HashMap<>();
        byte[] file = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + contentType.substring(b + 9).replace("\"", ""))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher m = PART_NAME.matcher(head);
            if (head.contains("filename=")) {
                file = data.getBytes(StandardCharsets.ISO_8859_1);
            } else if (m.find()) {
                p.put(m.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!signed(p)) {
            return fail("token error");
        }
        if (file == null || find("doctors", p.get("doctorId")) == null) {
            return fail("上传图片失败");
        }
        String path = "/upload/" + (seq++) + ".jpg";
        images.put(path, file);
        return ok("userImg", path);
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        api.put("doctorLogin", p -> login("doctors", "mobile", p, "doctor"));
        api.put("visitorLogin", p -> login("visitors", "tel", p, "visitor"));
        api.put("sendSms", p -> empty(p.get("mobile")) ? fail("手机号不能为空")
                : ok("code", sms.compute(p.get("mobile"), (k, v) -> String.format("%06d", random.nextInt(1000000)))));
        api.put("doctorRegist", p -> {
            if (empty(p.get("mobile")) || empty(p.get("password"))) {
                return fail("手机号和密码不能为空");
            }
            if (account(p.get("mobile")) != null) {
                return fail("该手机号已注册");
            }
            JsonObject d = row("doctors", "d");
            d.addProperty("name", p.get("username"));
            d.addProperty("mobile", p.get("mobile"));
            d.addProperty("type", p.get("type"));
            d.addProperty("sex", "1");
            d.addProperty("img", "");
            d.addProperty("_password", p.get("password"));
            return ok();
        });
        api.put("forgetPassword", p -> {
            JsonObject u = account(p.get("mobile"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            u.addProperty("_password", p.get("newPassword"));
            return ok();
        });
        api.put("newPassword", p -> {
            JsonObject u = account(p.get("mobile"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (!s(u, "_password").equals(p.get("password"))) {
                return fail("原密码错误");
            }
            u.addProperty("_password", p.get("newPassword"));
            return ok();
        });
        api.put("riviseMobile", p -> {
            JsonObject d = find("doctors", p.get("doctorId"));
            JsonObject u = d != null ? d : find("visitors", p.get("doctorId"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (empty(p.get("mobile")) || account(p.get("mobile")) != null) {
                return fail("该手机号已被使用");
            }
            u.addProperty(d != null ? "mobile" : "tel", p.get("mobile"));
            return ok();
        });
        api.put("findDoctorById", p -> {
            JsonObject d = find("doctors", p.get("doctorId"));
            return d == null ? fail("医生不存在") : ok("doctor", d);
        });
        api.put("doctorFolder", p -> {
            JsonObject d = find("doctors", p.get("doctorId"));
            if (d == null) {
                return fail("医生不存在");
            }
            for (String k : new String[]{"name", "sex", "img"}) {
                if (!empty(p.get(k))) {
                    d.addProperty(k, p.get(k));
                }
            }
            return ok();
        });

        // 文章
        api.put("getNewsGategory", p -> ok("newsGategory", page(t("categories"), p)));
        api.put("getArticles", p -> ok("articles",
                page(filter("articles", a -> s(a, "_category").equals(p.get("categoryId"))), p)));
        api.put("getArticle", p -> {
            JsonObject a = find("articles", p.get("articleId"));
            if (a == null) {
                return fail("文章不存在");
            }
            JsonObject d = find("doctors", p.get("doctorId"));
            return ok("url", "/article/" + s(a, "id"), "collectstate", d != null && has(d, "_collects", s(a, "id")) ? "1" : "2");
        });
        api.put("collect", p -> {
            JsonObject d = find("doctors", p.get("doctorId"));
            JsonObject a = find("articles", p.get("articleId"));
            if (d == null || a == null) {
                return fail("收藏失败");
            }
            JsonArray c = arr(d, "_collects");
            boolean in = has(d, "_collects", s(a, "id"));
            if ("1".equals(p.get("state"))) {
                if (!in) {
                    c.add(s(a, "id"));
                }
                return ok("msg", "收藏成功");
            }
            for (int i = c.size() - 1; i >= 0; i--) {
                if (c.get(i).getAsString().equals(s(a, "id"))) {
                    c.remove(i);
                }
            }
            return ok("msg", "取消收藏成功");
        });
        api.put("myCollect", p -> {
            JsonObject d = find("doctors", p.get("doctorId"));
            return d == null ? fail("医生不存在")
                    : ok("articleList", page(filter("articles", a -> has(d, "_collects", s(a, "id"))), p));
        });

        // 患者
        api.put("getMyPatient", p -> {
            if (p.containsKey("newDoctorId")) {
                return ok("patientList", page(allPatients(p.get("newDoctorId"), ""), p));
            }
            String doctorId = p.get("doctorId");
            JsonArray mine = myPatients(doctorId, "");
            JsonArray idle = new JsonArray();
            for (JsonElement e : mine) {
                String pid = s(e.getAsJsonObject(), "id");
                if (filter("plans", f -> s(f, "patient").equals(pid) && in(s(f, "state"), "012")).size() == 0) {
                    idle.add(e);
                }
            }
            return ok("patientList", page(mine, p), "nonExecutionPatient", page(idle, p),
                    "nonExecution", String.valueOf(idle.size()));
        });
        api.put("getPatientList", p -> ok("patientList", p.containsKey("newDoctorId")
                ? allPatients(p.get("newDoctorId"), p.get("searchPatientStr"))
                : myPatients(p.get("doctorId"), p.get("searchPatientStr"))));
        api.put("getDoctorPatients", p -> ok("patientList", myPatients(p.get("doctorId"), p.get("searchPatientStr"))));
        api.put("getAllPatient", p -> ok("patientList", myPatients(p.get("doctorId"), "")));
        api.put("addMyPatient", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            if (pt == null || find("doctors", p.get("doctorId")) == null) {
                return fail("添加失败");
            }
            if (has(pt, "_doctors", p.get("doctorId"))) {
                return fail("该患者已经添加过");
            }
            arr(pt, "_doctors").add(p.get("doctorId"));
            return ok();
        });
        api.put("findPatientById", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            return pt == null ? fail("患者不存在") : ok("patient", pt);
        });
        api.put("getMyDoctor", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            if (pt == null) {
                return fail("患者不存在");
            }
            JsonArray[] byType = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonElement id : arr(pt, "_doctors")) {
                JsonObject d = find("doctors", id.getAsString());
                byType["1".equals(s(d, "type")) ? 0 : "2".equals(s(d, "type")) ? 1 : 2].add(d);
            }
            return ok("familyDoctor", page(byType[0], p), "generalPractitioner", page(byType[1], p),
                    "specialist", page(byType[2], p));
        });

        // 随访计划(套餐)
        api.put("getFollowUpProject", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            if (pt == null) {
                return fail("患者不存在");
            }
            JsonObject project = findBy("projects", "_patient", s(pt, "id"));
            JsonObject r = project == null ? fail("尚未设置随访计划") : ok("followUpProject", project);
            r.add("comboList", out(t("combos")));
            r.add("patient", out(pt));
            return r;
        });
        api.put("saveFollowUpProject", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            if (pt == null || find("combos", p.get("comboId")) == null || empty(p.get("leaveTime"))) {
                return fail("保存信息失败");
            }
            JsonObject project = findBy("projects", "_patient", s(pt, "id"));
            if (project == null) {
                project = row("projects", "pj");
                project.addProperty("_patient", s(pt, "id"));
            }
            project.addProperty("combo", p.get("comboId"));
            project.addProperty("leaveTime", p.get("leaveTime"));
            project.addProperty("lastFollowTime", p.get("lastFollowTime"));
            return ok();
        });

        // 随访预约
        api.put("newFollowUpPlan", p -> newPlan(p, p.get("doctorId"), "0") == null ? fail("预约失败") : ok());
        api.put("insertFollowUpPlan", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            JsonArray ds = pt == null ? new JsonArray() : arr(pt, "_doctors");
            return newPlan(p, ds.size() > 0 ? ds.get(0).getAsString() : "", "0") == null ? fail("预约失败") : ok();
        });
        api.put("newFollowUp", p -> {
            JsonObject pt = find("patients", p.get("patientId"));
            if (pt == null) {
                return fail("患者不存在");
            }
            p.put("tel", s(pt, "mobile"));
            p.put("address", s(pt, "address"));
            p.put("projectBeginDate", now().substring(0, 10));
            return ok("followUpPlan", newPlan(p, p.get("doctorId"), "1"));
        });
        api.put("getMyFollow", p -> ok("followUpPlanList", page(plans(p.get("doctorId"), "0"), p)));
        api.put("getByState", p -> ok("followUpPlanList", page(plans(p.get("doctorId"), p.get("state")), p)));
        api.put("getByDoctorState", p -> ok("followUpPlanList", page(plans(p.get("doctorId"), p.get("state")), p)));
        api.put("getFollowUpPlan", p -> {
            JsonObject f = find("plans", p.get("followUpPlanId"));
            return f == null ? fail("随访计划不存在") : ok("followUpPlan", f);
        });
        api.put("passOrder", p -> {
            JsonObject f = find("plans", p.get("followUpPlanId"));
            String state = p.get("state");
            if (f == null || !in(state, "123456")) {
                return fail("操作失败");
            }
            if (!s(f, "state").equals("0")) {
                return fail("该预约已处理");
            }
            f.addProperty("state", state);
            if (p.containsKey("resuose")) {
                f.addProperty("resuose", p.get("resuose"));
            }
            if (p.containsKey("way")) {
                f.addProperty("_way", p.get("way"));
            }
            return ok("message", "操作成功");
        });
        api.put("allVisitor", p -> ok("visitorList", t("visitors")));
        api.put("allotFollow", p -> {
            JsonObject f = find("plans", p.get("followUpPlanId"));
            if (f == null || find("visitors", p.get("visitorId")) == null) {
                return fail("分配失败");
            }
            f.addProperty("visitor", p.get("visitorId"));
            return ok("msg", "分配成功");
        });
        api.put("findByVisitor", p -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : page(filter("plans", f -> s(f, "visitor").equals(p.get("visitorId"))
                    && "2".equals(p.get("type")) == s(f, "state").equals("3")), p)) {
                // a done plan carries the date of its latest record (the visitor's record list shows it)
                JsonObject f = e.getAsJsonObject().deepCopy();
                JsonArray rs = filter("records", r -> s(r, "followUpPlan").equals(s(f, "id")));
                if (rs.size() > 0) {
                    f.addProperty("actualAchieveDate", s(rs.get(rs.size() - 1).getAsJsonObject(), "actualAchieveDate"));
                }
                a.add(f);
            }
            return ok("followUpPlanList", a);
        });

        // 随访记录
        api.put("saveFollowUp", p -> {
            JsonObject f = find("plans", p.get("followUpPlan.id"));
            if (f == null || s(f, "state").equals("3")) {
                return fail(f == null ? "随访计划不存在" : "该随访已完成");
            }
            JsonObject r = row("records", "r");
            r.addProperty("followUpPlan", s(f, "id"));
            r.addProperty("patient", s(f, "patient"));
            r.addProperty("doctor", s(f, "_doctor"));
            r.addProperty("actualBeginDate", s(f, "projectBeginDate"));
            r.addProperty("actualAchieveDate", now());
            for (String k : RECORD_FIELDS) {
                r.addProperty(k, p.get(k));
            }
            TreeMap<Integer, JsonObject> drugs = new TreeMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                Matcher m = DRUG.matcher(e.getKey());
                if (m.matches()) {
                    Integer i = Integer.valueOf(m.group(1));
                    if (!drugs.containsKey(i)) {
                        drugs.put(i, new JsonObject());
                    }
                    drugs.get(i).addProperty(m.group(2), e.getValue());
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject d : drugs.values()) {
                list.add(d);
            }
            r.add("drugTherapieList", list);
            f.addProperty("state", "3");
            return ok("msg", "提交成功");
        });
        api.put("myFollowUpRecord", p -> ok("followUpRecordList", page(filter("records", r -> p.containsKey("patientId")
                ? s(r, "patient").equals(p.get("patientId")) : s(r, "doctor").equals(p.get("doctorId"))), p)));
        api.put("getFollowUpRecord", p -> {
            JsonObject r = find("records", p.get("followUpRecordId"));
            return r == null ? fail("随访记录不存在") : ok("followUpRecord", r);
        });
        api.put("getByPlan", p -> {
            JsonArray rs = filter("records", r -> s(r, "followUpPlan").equals(p.get("followUpPlanId")));
            return rs.size() == 0 ? fail("暂无随访记录") : ok("followUpRecord", rs.get(rs.size() - 1));
        });

        // 团队
        api.put("findTeamList", p -> ok("teamList", filter("teams", tm -> has(tm, "familyDoctor", p.get("doctorId"))
                || has(tm, "generalPractitioner", p.get("doctorId")) || has(tm, "specialist", p.get("doctorId"))
                || s(tm, "chiefPhysician").equals(p.get("doctorId")))));
        api.put("getTeam", p -> {
            JsonObject tm = find("teams", p.get("teamId"));
            if (tm == null) {
                return fail("团队不存在");
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : tm.entrySet()) {
                copy.add(e.getKey(), e.getValue().isJsonArray() ? page(e.getValue().getAsJsonArray(), p) : e.getValue());
            }
            return ok("team", copy);
        });

        // 消息与预警
        api.put("messageList", p -> ok("oaNotifieList",
                page(filter("notices", n -> s(n, "_doctor").equals(p.get("doctorId"))), p)));
        api.put("message", p -> read("notices", p.get("oaNotifyId"), "oaNotify"));
        api.put("warnList", p -> ok("warnList", page(filter("warns", n -> s(n, "_doctor").equals(p.get("doctorId"))), p)));
        api.put("getWarn", p -> read("warns", p.get("warnId"), "warn"));
        api.put("deleteMessage", p -> {
            String table = p.containsKey("warnId") ? "warns" : "notices";
            String id = p.containsKey("warnId") ? p.get("warnId") : p.get("oaNotifyId");
            JsonArray a = t(table);
            for (int i = 0; i < a.size(); i++) {
                if (s(a.get(i).getAsJsonObject(), "id").equals(id)) {
                    a.remove(i);
                    return ok();
                }
            }
            return fail("消息不存在");
        });
    }

    private JsonObject login(String table, String key, Map<String, String> p, String answerKey) {
        JsonObject u = findBy(table, key, p.get(key));
        if (u == null || empty(p.get(key))) {
            return fail("账号不存在");
        }
        return s(u, "_password").equals(p.get("password")) ? ok(answerKey, u) : fail("密码错误");
    }

    /** A doctor by mobile or a visitor by tel. */
    private JsonObject account(String mobile) {
        JsonObject d = findBy("doctors", "mobile", mobile);
        return d != null ? d : findBy("visitors", "tel", mobile);
    }

    /** Every patient; status is set on those already linked to the doctor. */
    private JsonArray allPatients(String doctorId, String search) {
        JsonArray a = new JsonArray();
        for (JsonElement e : filter("patients", pt -> s(pt, "name").contains(search == null ? "" : search))) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                copy.add(en.getKey(), en.getValue());
            }
            if (has(copy, "_doctors", doctorId)) {
                copy.addProperty("status", "1");
            }
            a.add(copy);
        }
        return a;
    }

    private JsonArray myPatients(String doctorId, String search) {
        return filter("patients", pt -> has(pt, "_doctors", doctorId) && s(pt, "name").contains(search == null ? "" : search));
    }

    /** The doctor's plans in a state; "1" stands for accepted (1 or 2). */
    private JsonArray plans(String doctorId, String state) {
        return filter("plans", f -> s(f, "_doctor").equals(doctorId)
                && ("1".equals(state) ? in(s(f, "state"), "12") : s(f, "state").equals(state)));
    }

    /** A plan made by a doctor (type 2); null when the patient is unknown or a field is missing. */
    private JsonObject newPlan(Map<String, String> p, String doctorId, String state) {
        if (find("patients", p.get("patientId")) == null || empty(p.get("projectBeginDate"))) {
            return null;
        }
        JsonObject f = row("plans", "f");
        f.addProperty("type", "2");
        f.addProperty("state", state);
        f.addProperty("patient", p.get("patientId"));
        f.addProperty("_doctor", doctorId);
        for (String k : new String[]{"projectBeginDate", "tel", "address", "remarks"}) {
            f.addProperty(k, p.get(k));
        }
        return f;
    }

    private JsonObject read(String table, String id, String answerKey) {
        JsonObject n = find(table, id);
        if (n == null) {
            return fail("消息不存在");
        }
        n.addProperty("isRead", "1");
        return ok(answerKey, n);
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray t(String table) {
        return db.getAsJsonArray(table);
    }

    private JsonObject find(String table, String id) {
        return findBy(table, "id", id);
    }

    private JsonObject findBy(String table, String key, String value) {
        for (JsonElement e : t(table)) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray filter(String table, Predicate<JsonObject> test) {
        JsonArray a = new JsonArray();
        for (JsonElement e : t(table)) {
            if (test.test(e.getAsJsonObject())) {
                a.add(e);
            }
        }
        return a;
    }

    /** A new row with a fresh id, added to the table. */
    private JsonObject row(String table, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty("id", prefix + (seq++));
        t(table).add(o);
        return o;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static boolean has(JsonObject o, String key, String id) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** v is one of the one-character codes in codes. */
    private static boolean in(String v, String codes) {
        return v != null && v.length() == 1 && codes.contains(v);
    }

    private static JsonArray page(JsonArray a, Map<String, String> p) {
        int n = 1;
        try {
            n = Math.max(1, Integer.parseInt(p.get("pageNo")));
        } catch (NumberFormatException e) {
            // 未传页码时取第一页
        }
        JsonArray r = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(a.size(), n * PAGE_SIZE); i++) {
            r.add(a.get(i));
        }
        return r;
    }

    /** The row as sent: server-only keys dropped, references replaced by their rows. */
    private JsonElement out(JsonElement e) {
        return out(e, 0);
    }

    private JsonElement out(JsonElement e, int depth) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x, depth));
            }
            return a;
        }
        if (!e.isJsonObject() || depth > 4) {
            return e;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String table = REFS.get(en.getKey());
            if (!en.getKey().startsWith("_")) {
                o.add(en.getKey(), out(table == null ? en.getValue() : ref(table, en.getValue()), depth + 1));
            }
        }
        return o;
    }

    private JsonElement ref(String table, JsonElement v) {
        if (v.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : v.getAsJsonArray()) {
                a.add(ref(table, x));
            }
            return a;
        }
        if (v.isJsonPrimitive()) {
            JsonObject o = find(table, v.getAsString());
            return o == null ? JsonNull.INSTANCE : o;
        }
        return v;
    }

    private JsonObject ok(Object... kv) {
        JsonObject r = new JsonObject();
        r.addProperty("state", "1");
        for (int i = 0; i < kv.length; i += 2) {
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? out((JsonElement) kv[i + 1])
                    : new JsonPrimitive(String.valueOf(kv[i + 1])));
        }
        return r;
    }

    private static JsonObject fail(String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("state", "0");
        r.addProperty("msg", reason);
        r.addProperty("message", reason);
        return r;
    }

    private void seedImages(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                seedImages(x);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if ((en.getKey().equals("img") || en.getKey().equals("image")) && !s(e.getAsJsonObject(), en.getKey()).isEmpty()) {
                    images.put(en.getValue().getAsString(), PNG);
                }
                seedImages(en.getValue());
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Takes the token out of the params and checks it against the rest. */
    private static boolean signed(Map<String, String> p) {
        String token = p.remove("token");
        return token != null && token.equals(token(p));
    }

    /** Same signature as the app's MD5Utils: MD5 of the params sorted by key as "k=v" joined by "&". */
    static String token(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
