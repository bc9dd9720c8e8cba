// Stand-in for the app's backend: the endpoint handlers of APIRequest, working on in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Responses are {"status":0,"code":0,"msg":"success","data":...}; status 0 is success. Families are keyed by
 * accountCode (and found by operatorAccount too), members by memberCode. Logs are kept per kind.
 */
final class Backend {

    private static final Gson GSON = new Gson();
    /** Endpoints with path parameters: the prefix, then the parameters as _1, _2. */
    private static final String[] PARAM_PREFIXES = {"course/app/category/list/", "setting/app/faq/get/",
            "setting/app/gooodintrod/list/", "setting/app/gooodintrod/updateClickNum/", "mall/app/goodInfo/get/",
            "mall/app/goodInfo/isbuy/", "account/app/member/list/", "app/member/get/", "setting/app/exceptionCfg/get/", "pay/order/"};

    private final JsonObject data;
    private final Path uploadDir;
    private final Map<String, JsonObject> families = new LinkedHashMap<>();
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final Map<String, Set<String>> collects = new HashMap<>();
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Path> uploads = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new Random();
    private long seq = 1000;

    /** Pose-detection state of one member: frames received, per-unit frame counts and unit results. */
    private static final class Session {
        String uid, humanId, videoId;
        int frames, calibrations;
        boolean paused;
        final Map<String, Integer> unitFrames = new HashMap<>();
        final Map<String, String> unitBlock = new HashMap<>();
        final Map<String, JsonObject> replayUnits = new LinkedHashMap<>();
        final Map<String, JsonObject> feedbacks = new LinkedHashMap<>();
        final Map<String, JsonObject> replays = new LinkedHashMap<>();
    }

    Backend(JsonObject data, Path uploadDir) {
        this.data = data;
        this.uploadDir = uploadDir;
        for (JsonElement f : arr("families")) families.put(str(f, "accountCode"), f.getAsJsonObject().deepCopy());
        for (JsonElement m : arr("members")) members.put(str(m, "memberCode"), m.getAsJsonObject().deepCopy());
    }

    // ---- envelope and small helpers -------------------------------------------------------------------

    static JsonObject ok(Object data) {
        JsonObject o = fail(0, "success");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private JsonArray arr(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonElement o, String k) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized String nextId() {
        return String.valueOf(++seq);
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonElement e : arr(key)) if (str(e, field).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> log(String kind) {
        List<JsonObject> l = logs.get(kind);
        if (l == null) logs.put(kind, l = new ArrayList<>());
        return l;
    }

    private JsonObject addLog(String kind, BackendServer.Req r) {
        JsonObject o = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().deepCopy() : new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet()) if (!o.has(e.getKey())) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("logId", nextId());
        if (!o.has("operDate") || str(o, "operDate").isEmpty()) o.addProperty("operDate", now());
        log(kind).add(o);
        return o;
    }

    private static int seconds(String hms) {
        String[] s = hms.split(":");
        double v = 0;
        for (String x : s) v = v * 60 + num(x);
        return (int) v;
    }

    private static String hms(double sec) {
        int s = (int) sec;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    Path upload(String id) {
        synchronized (this) {
            return uploads.get(id);
        }
    }

    /** Keeps an uploaded file under the temp dir; the answer is its id, served at /files/&lt;id&gt;. */
    String store(String filename, byte[] bytes) throws IOException {
        String id = nextId();
        Path f = uploadDir.resolve(id + "-" + filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(f, bytes);
        synchronized (this) {
            uploads.put(id, f);
        }
        return id;
    }

    // ---- dispatch --------------------------------------------------------------------------------------

    synchronized Object dispatch(BackendServer.Req r) {
        String key = r.path;
        for (String prefix : PARAM_PREFIXES) {
            if (key.startsWith(prefix)) {
                String[] parts = key.substring(prefix.length()).split("/");
                for (int i = 0; i < parts.length; i++) r.p.put("_" + (i + 1), parts[i]);
                key = prefix + "*";
                break;
            }
        }
        switch (key) {
            // operator's account and billing host (auth.cable.example): nobody is logged in, nothing is bought
            case "Acct/token_check.php":
            case "Acct/A1_user_info.php":
                return cable(401, "not logged in");
            case "Order/A1_purchase.php":
                return cable(402, "not purchased");
            // the payment module's billing host (Fxc_VOD_Account_API): a QR for each order, never paid
            case "fsk_vip/BuyThirdPartyVip":
                String payOrderId = "FZF" + nextId();
                return obj("Status", "ok", "Data", obj("result", obj("qrcode", "/pay/fxc/" + payOrderId, "fzforderid", payOrderId)));
            case "fsk_vip_query/GetPayOrderStatus":
                return obj("Status", "ok", "Data", obj("PayOrderId", r.get("PayOrderId"), "OrderStatus", "1"));
            case "cityjson":
                return ("var returnCitySN = {\"cip\": \"" + r.remote + "\", \"cid\": \"00\", \"cname\": \"LOCAL\"};")
                        .getBytes(StandardCharsets.UTF_8);
            // catalogue
            case "course/app/courseArea/list":
                return ok(arr("areas"));
            case "course/app/category/list/*":
                return categories(r.get("_1"));
            case "course/app/tag/list":
                return ok(arr("tags"));
            case "course/app/course/list/pics":
                return ok(arr("homePics"));
            case "setting/app/homepage/list":
                return ok(arr("homepage"));
            case "setting/app/agreement/list":
                return ok(arr("agreements"));
            case "setting/app/config/list":
                return ok(arr("configParams"));
            case "setting/app/faq/list":
                return ok(arr("faq"));
            case "setting/app/faq/get/*":
                return faq(r.get("_1"));
            case "setting/app/gooodintrod/list/*":
                return byField(arr("productIntro"), "picType", r.get("_1"));
            case "setting/app/gooodintrod/updateClickNum/*":
                return clicked(r.get("_1"));
            case "setting/app/randomUser/get":
                return randomNick();
            case "setting/app/randomAvatar/list":
                return ok(arr("randomAvatars"));
            case "setting/app/randomAvatar/upload/dfs":
                return avatarUploaded(r);
            case "setting/app/exceptionCfg/get/*":
                return data.getAsJsonObject("noBand").has(r.get("_1")) ? ok(data.getAsJsonObject("noBand").get(r.get("_1"))) : fail(1, "no such config");
            case "setting/app/speed/url":
                return ok(data.get("speedUrl"));
            case "setting/app/version/get":
                return version((int) num(r.get("currentVersion")));
            case "course/app/config/get/adjustConfigParam":
                return ok(data.get("adjustConfig"));
            case "course/app/config/get/playAnalyzeParam":
                return ok(data.get("playAnalyzeParam"));
            case "course/app/config/get/heart_param":
                return ok(data.get("heartParam"));
            // courses
            case "course/app/course/list":
            case "course/app/course/list/tagcourse":
                return ok(courseList(r));
            case "course/app/course/list/my":
                return ok(coursesOf(collectsOf(r.get("memberCode"))));
            case "course/app/course/list/his":
                return ok(coursesOf(history(r.get("memberCode"))));
            case "course/app/course/detail":
                return courseDetail(r);
            case "course/app/course/playAnalyseOrQuery":
                return playAnalyse(r);
            case "log/app/collectCourseLog/save":
            case "log/app/collectCourseLog/remove":
                return collect(r, key.endsWith("save"));
            // families and members
            case "account/app/family/save":
                return saveFamily(r);
            case "account/app/family/selectSingleFamily":
                JsonObject fam = family(r.get("accountCode"), r.get("operatorAccount"));
                return ok(fam == null ? null : fam.deepCopy());
            case "account/app/family/update":
                return updateFamily(r);
            case "account/app/member/list/*":
                return memberList(r.get("_1"));
            case "account/app/member/save":
                return saveMember(r);
            case "account/app/member/update":
            case "account/app/member/updateHeartMac":
                return updateMember(r);
            case "account/app/member/delete":
                return deleteMember(r.get("memberCode"));
            case "account/app/member/default":
                return defaultMember(r.get("memberCode"));
            case "app/member/get/*":
                return members.containsKey(r.get("_1")) ? ok(memberOut(members.get(r.get("_1")))) : fail(1, "no such member");
            case "madai/portal/system/student/sessionlogout":
                return ok(new JsonArray());
            // logs
            case "log/app/memberSignsLog/save":
                return signs(r);
            case "log/app/memberOperLog/save":
                return ok(addLog("oper", r));
            case "log/app/cameraUseLog/save":
                return ok(addLog("camera", r));
            case "course/app/heartDeviceLog/save":
                return ok(addLog("heart", r));
            case "log/app/memberCoursePlayLog/save":
                return ok(addLog("coursePlay", r));
            case "log/app/memberVideoPlayLog/save":
                return ok(addLog("complete", r));
            case "log/app/courseCompleteLog/completenum":
                return ok(completeNum(r.get("memberCode"), r.get("courseId")));
            case "log/app/interactionTopDataLog/list":
                return ok(ranking(r.get("videoId")));
            // mall and billing
            case "mall/app/goodInfo/list":
                return ok(goodsList(r));
            case "mall/app/goodInfo/get/*":
                JsonObject good = find("goods", "goodId", r.get("_1"));
                return good == null ? fail(1, "no such goods") : ok(good);
            case "mall/app/goodInfo/isbuy/*":
                return ok(paid(r.get("_2"), r.get("_1")));
            case "mall/app/goodInfo/memlist":
                return ok(memberGoods());
            case "order/app/order/save":
            case "order/app/order/create":
                return order(r);
            case "order/app/order/payResult":
                return payResult(r);
            case "pay/order/*":
                JsonObject o = orders.get(r.get("_1"));
                return o == null ? fail(1, "order not found") : ok(o);
            // pose detection
            case "detect/app/detect/user/connect":
                return connect(r.get("memberCode"));
            case "detect/app/detect/userdata/gen":
                return lessonConfig(r.get("memberCode"), r.get("videoId"));
            case "detect/app/detect/user/calibrate":
                return calibrate(r);
            case "detect/app/detect/img/frame":
                return frame(r);
            case "detect/app/detect/pause":
                return pause(r.get("memberCode"));
            case "detect/app/detect/clean":
                return clean(r.get("uid"));
            case "detect/app/detect/feebackunit/analyse":
                return analyse(r, false);
            case "detect/app/detect/replayunit/analyse":
                return analyse(r, true);
            case "detect/app/detect/replayunit/choose":
                return chooseReplays(r.get("memberCode"), r.get("videoId"));
            case "detect/app/detect/video/combin":
                return combine(r);
            case "detect/app/detect/video/list":
                return videoList(r.get("memberCode"), r.get("videoId"), r.get("relayUnitDataType"));
            case "detect/app/detect/achievement/settle":
                return settle(r);
            default:
                return fail(404, "no such endpoint: " + r.path);
        }
    }

    private static JsonObject cable(int code, String msg) {
        return obj("valid", false, "sso_uid", "", "error_code", code, "error_msg", msg);
    }

    // ---- catalogue ---------------------------------------------------------------------------------------

    private JsonObject byField(JsonArray list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (str(e, field).equals(value)) out.add(e);
        return ok(out);
    }

    private JsonObject categories(String areaId) {
        JsonObject area = find("areas", "areaId", areaId);
        if (area == null) return fail(1, "no such area");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("categories")) {
            if (!str(e, "areaId").equals(areaId)) continue;
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("areaName", str(area, "areaName"));
            out.add(c);
        }
        return ok(out);
    }

    private JsonObject faq(String fqId) {
        for (JsonElement group : arr("faq")) {
            for (JsonElement q : group.getAsJsonObject().getAsJsonArray("faqAppDtos")) {
                if (!str(q, "fqId").equals(fqId)) continue;
                JsonObject o = q.getAsJsonObject().deepCopy();
                o.addProperty("typeName", str(group, "typeName"));
                return ok(o);
            }
        }
        return fail(1, "no such question");
    }

    private JsonObject clicked(String picId) {
        if (find("productIntro", "picId", picId) == null && find("homePics", "picId", picId) == null) return fail(1, "no such picture");
        return ok(obj("picId", picId, "clickNum", counters.merge("click:" + picId, 1, Integer::sum)));
    }

    private JsonObject randomNick() {
        List<String> free = new ArrayList<>();
        Set<String> used = new LinkedHashSet<>();
        for (JsonObject m : members.values()) used.add(str(m, "nickname"));
        for (JsonElement e : arr("randomNicknames")) if (!used.contains(e.getAsString())) free.add(e.getAsString());
        if (free.isEmpty()) for (JsonElement e : arr("randomNicknames")) free.add(e.getAsString() + " " + (random.nextInt(90) + 10));
        return ok(free.get(random.nextInt(free.size())));
    }

    private JsonObject avatarUploaded(BackendServer.Req r) {
        if (r.files.isEmpty()) return fail(1, "no file");
        String id = r.files.get(0)[2];
        return ok(obj("picId", Integer.parseInt(id), "picUrl", "/files/" + id, "picName", r.files.get(0)[1]));
    }

    private String avatarUrl(String picId) {
        JsonObject a = find("randomAvatars", "picId", picId);
        if (a != null) return str(a, "picUrl");
        return uploads.containsKey(picId) ? "/files/" + picId : null;
    }

    /** No update when the caller's version is the newest or newer; otherwise the newest version's record. */
    private JsonObject version(int current) {
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        if (current >= v.get("newestVersionNo").getAsInt()) {
            v.addProperty("newestVersionNo", current);
            v.addProperty("updateType", 0);
            v.addProperty("url", "");
        }
        return ok(v);
    }

    // ---- courses -----------------------------------------------------------------------------------------

    private JsonObject course(String id) {
        return find("courses", "courseId", id);
    }

    /** {course, video} for a video id. */
    private JsonObject[] video(String videoId) {
        for (JsonElement c : arr("courses")) {
            for (JsonElement v : c.getAsJsonObject().getAsJsonArray("videos")) {
                if (str(v, "videoId").equals(videoId)) return new JsonObject[]{c.getAsJsonObject(), v.getAsJsonObject()};
            }
        }
        return null;
    }

    private int plays(String courseId) {
        int n = 0;
        for (JsonObject l : log("coursePlay")) if (str(l, "courseId").equals(courseId)) n++;
        return n;
    }

    private static boolean hasTag(JsonObject c, String tagId) {
        for (JsonElement t : c.getAsJsonArray("tags")) if (t.getAsString().equals(tagId)) return true;
        return false;
    }

    /** Filters: areaId, catalogId, tagId, payQuery (2 free, 3 paid or VIP), isInteractMode/isCommonMode "1"; sortType 2 newest, 3 most played, else by sortNo. */
    private JsonArray courseList(BackendServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("courses")) {
            JsonObject c = e.getAsJsonObject();
            boolean paid = num(str(c, "goodId")) > 0 || "0".equals(str(c, "isPayView"));
            if (!r.get("areaId").isEmpty() && !r.get("areaId").equals(str(c, "areaId"))) continue;
            if (!r.get("catalogId").isEmpty() && !r.get("catalogId").equals(str(c, "catalogId"))) continue;
            if (!r.get("tagId").isEmpty() && !hasTag(c, r.get("tagId"))) continue;
            if ("2".equals(r.get("payQuery")) && paid || "3".equals(r.get("payQuery")) && !paid) continue;
            if ("1".equals(r.get("isInteractMode")) && !"1".equals(str(c, "isInteractMode"))) continue;
            if ("1".equals(r.get("isCommonMode")) && !"1".equals(str(c, "isCommonMode"))) continue;
            list.add(c);
        }
        final String sort = r.get("sortType");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // sortType as the app's filter names it: 1 newest, 2 hottest (most played)
                if ("1".equals(sort)) return str(b, "createTime").compareTo(str(a, "createTime"));
                if ("2".equals(sort) || "3".equals(sort)) return plays(str(b, "courseId")) - plays(str(a, "courseId"));
                return (int) (num(str(a, "sortNo")) - num(str(b, "sortNo")));
            }
        });
        return coursesOf(list);
    }

    private JsonArray coursesOf(Iterable<?> idsOrCourses) {
        JsonArray out = new JsonArray();
        for (Object o : idsOrCourses) {
            JsonObject c = o instanceof JsonObject ? (JsonObject) o : course(String.valueOf(o));
            if (c == null) continue;
            JsonObject l = c.deepCopy();
            l.remove("videos");
            l.addProperty("playNum", plays(str(c, "courseId")));
            out.add(l);
        }
        return out;
    }

    private Set<String> collectsOf(String memberCode) {
        Set<String> s = collects.get(memberCode);
        if (s == null) collects.put(memberCode, s = new LinkedHashSet<>());
        return s;
    }

    /** Courses a member played, latest first. */
    private List<String> history(String memberCode) {
        List<JsonObject> all = new ArrayList<>(log("coursePlay"));
        all.addAll(log("complete"));
        Collections.sort(all, (a, b) -> str(b, "operDate").compareTo(str(a, "operDate")));
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject l : all) if (str(l, "memberCode").equals(memberCode)) ids.add(str(l, "courseId"));
        return new ArrayList<>(ids);
    }

    private JsonObject collect(BackendServer.Req r, boolean add) {
        if (course(r.get("courseId")) == null || !members.containsKey(r.get("memberCode"))) return fail(1, "no such course or member");
        Set<String> s = collectsOf(r.get("memberCode"));
        if (add) s.add(r.get("courseId"));
        else s.remove(r.get("courseId"));
        return ok(obj("courseId", r.get("courseId"), "memberCode", r.get("memberCode"), "isCollect", add ? 1 : 0));
    }

    private String accountOf(String memberCode) {
        JsonObject m = members.get(memberCode);
        return m == null ? "" : str(m.getAsJsonObject("accountInfo"), "accountCode");
    }

    /** isPayFor: "0" when the course is sold separately and the member's family has not paid for it. */
    private JsonObject courseDetail(BackendServer.Req r) {
        JsonObject c = course(r.get("courseId"));
        if (c == null) return fail(1, "no such course");
        JsonObject d = c.deepCopy();
        String res = r.get("resolution").isEmpty() ? "720" : r.get("resolution");
        for (JsonElement v : d.getAsJsonArray("videos")) {
            JsonObject vo = v.getAsJsonObject();
            vo.addProperty("videoFileUrl", str(vo, "videoFileUrl").replace("{res}", res));
        }
        String good = str(c, "goodId");
        d.addProperty("isPayFor", num(good) > 0 && !paid(accountOf(r.get("memberCode")), good) ? "0" : "1");
        d.addProperty("isCollect", collectsOf(r.get("memberCode")).contains(r.get("courseId")) ? 1 : 0);
        JsonObject area = find("areas", "areaId", str(c, "areaId"));
        JsonObject cat = find("categories", "catalogId", str(c, "catalogId"));
        d.addProperty("areaName", str(area, "areaName"));
        d.addProperty("catalogName", str(cat, "catalogName"));
        d.remove("tags");
        return ok(d);
    }

    /** operType 1 uses one free play of the account for that play style, 2 only asks; endPlay once the free plays are used. */
    private JsonObject playAnalyse(BackendServer.Req r) {
        String account = r.get("accountCode"), style = r.get("playStyle");
        int level = (int) num(r.get("memberLevel"));
        JsonObject param = data.getAsJsonObject("playAnalyzeParam");
        int limit = (int) num(str(param, "1".equals(style) ? "user0MotionNum" : level == 2 ? "user1CatchNum" : "user0CatchNum"));
        String key = "plays:" + account + ":" + style;
        int used = counters.getOrDefault(key, 0);
        if ("1".equals(r.get("operType")) && (level == 3 || used < limit)) counters.put(key, ++used);
        return ok(obj("accountCode", account, "endPlay", level != 3 && used >= limit, "memberLevel", level, "playStyle", (int) num(style),
                "videoId", (int) num(r.get("videoId")), "usedNum", used, "restNum", Math.max(0, limit - used)));
    }

    // ---- families and members ------------------------------------------------------------------------------

    private JsonObject family(String accountCode, String operatorAccount) {
        if (!accountCode.isEmpty() && families.containsKey(accountCode)) return families.get(accountCode);
        for (JsonObject f : families.values()) {
            if (!operatorAccount.isEmpty() && operatorAccount.equals(str(f, "operatorAccount"))) return f;
        }
        return null;
    }

    private JsonObject saveFamily(BackendServer.Req r) {
        if (r.get("operatorAccount").isEmpty()) return fail(1, "operatorAccount is required");
        JsonObject f = family(r.get("accountCode"), r.get("operatorAccount"));
        if (f == null) {
            f = new JsonObject();
            f.addProperty("accountCode", "F" + nextId());
            f.addProperty("operatorAccount", r.get("operatorAccount"));
            f.addProperty("memberLevel", 1);
            f.addProperty("resolution", r.get("resolution").isEmpty() ? "720" : r.get("resolution"));
            families.put(str(f, "accountCode"), f);
        }
        if (!r.get("hardwareCode").isEmpty()) f.addProperty("hardwareCode", r.get("hardwareCode"));
        return ok(f.deepCopy());
    }

    /** The member level is raised only as far as the family's paid orders reach; billing answers unpaid, so it stays. */
    private JsonObject updateFamily(BackendServer.Req r) {
        JsonObject f = family(r.get("accountCode"), r.get("operatorAccount"));
        if (f == null) return fail(1, "no such family");
        if (!r.get("memberLevel").isEmpty()) {
            int want = (int) num(r.get("memberLevel"));
            int allowed = f.get("memberLevel").getAsInt();
            for (JsonObject o : orders.values()) {
                if (!str(o, "accountCode").equals(str(f, "accountCode")) || !"1".equals(str(o, "payState"))) continue;
                JsonObject good = find("goods", "goodId", str(o, "goodId"));
                JsonObject level = good == null ? null : find("memberLevels", "catalogId", str(good, "catalogId"));
                if (level != null) allowed = Math.max(allowed, level.get("memberLevel").getAsInt());
            }
            if (want > allowed) return fail(2, "membership level " + want + " is not paid");
            f.addProperty("memberLevel", want);
        }
        for (String k : new String[]{"hardwareCode", "resolution"}) if (!r.get(k).isEmpty()) f.addProperty(k, r.get(k));
        return ok(f.deepCopy());
    }

    private List<JsonObject> familyMembers(String accountCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : members.values()) if (accountOf(str(m, "memberCode")).equals(accountCode)) out.add(m);
        return out;
    }

    /** The path value may be the family's accountCode or its operatorAccount (the app sends both). */
    private JsonObject memberList(String assetCode) {
        JsonObject f = family(assetCode, assetCode);
        JsonArray out = new JsonArray();
        if (f != null) for (JsonObject m : familyMembers(str(f, "accountCode"))) out.add(memberOut(m));
        return ok(out);
    }

    /** A member as the app reads it: stored fields, full accountInfo and training totals from the stored logs. */
    private JsonObject memberOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        String code = str(m, "memberCode");
        JsonObject f = families.get(accountOf(code));
        JsonObject info = new JsonObject();
        if (f != null) {
            for (String k : new String[]{"accountCode", "hardwareCode", "operatorAccount"}) info.addProperty(k, str(f, k));
            info.addProperty("memberLevel", f.get("memberLevel").getAsInt());
            info.addProperty("resolution", (int) num(str(f, "resolution")));
        }
        o.add("accountInfo", info);
        int playTime = 0, interactTime = 0, n = 0;
        double accuracy = 0, cll = 0, intensity = 0;
        TreeSet<String> days = new TreeSet<>();
        String last = "";
        for (JsonObject l : log("complete")) {
            if (!str(l, "memberCode").equals(code)) continue;
            int sec = (int) (num(str(l, "playTime")) / 1000);
            if ("2".equals(str(l, "playStyle"))) interactTime += sec;
            else playTime += sec;
        }
        List<JsonObject> played = new ArrayList<>(log("complete"));
        played.addAll(log("coursePlay"));
        for (JsonObject l : played) {
            if (!str(l, "memberCode").equals(code) || str(l, "operDate").length() < 10) continue;
            days.add(str(l, "operDate").substring(0, 10));
            if (str(l, "operDate").compareTo(last) > 0) last = str(l, "operDate");
        }
        for (JsonObject s : log("settle")) {
            if (!str(s, "memberCode").equals(code)) continue;
            n++;
            accuracy += num(str(s, "accuracyScore"));
            cll += num(str(s, "calorieDevice")) + num(str(s, "calorieVideo"));
            intensity += num(str(s, "intensityRate"));
        }
        o.addProperty("totalPlayTime", playTime);
        o.addProperty("totalInteractTime", interactTime);
        o.addProperty("playDayNum", days.size());
        o.addProperty("continuousPlayDayNum", streak(days));
        o.addProperty("avgAccuracyScore", n == 0 ? 0 : (int) Math.round(accuracy / n));
        o.addProperty("avgIntensityRate", n == 0 ? 0 : (int) Math.round(intensity / n));
        o.addProperty("totalCll", (int) Math.round(cll));
        if (!last.isEmpty()) {
            o.addProperty("lastPlayDate", last);
            o.addProperty("lastLoginDate", last);
        }
        return o;
    }

    /** Consecutive days up to the latest training day. */
    private static int streak(TreeSet<String> days) {
        if (days.isEmpty()) return 0;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        int n = 0;
        try {
            cal.setTime(fmt.parse(days.last()));
            while (days.contains(fmt.format(cal.getTime()))) {
                n++;
                cal.add(Calendar.DATE, -1);
            }
        } catch (java.text.ParseException e) {
            return days.size();
        }
        return n;
    }

    private static final String[] NOT_STORED = {"status", "code", "msg", "data", "accountInfo", "memberCode", "totalPlayTime",
            "playDayNum", "continuousPlayDayNum", "avgAccuracyScore", "avgIntensityRate", "totalCll", "totalInteractTime", "lastPlayDate"};

    private void merge(JsonObject m, BackendServer.Req r) {
        JsonObject in = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : GSON.toJsonTree(r.p).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!java.util.Arrays.asList(NOT_STORED).contains(e.getKey())) m.add(e.getKey(), e.getValue());
        }
        String pic = str(in, "picId");
        if (num(pic) > 0 && avatarUrl(pic) != null) m.addProperty("picUrl", avatarUrl(pic));
    }

    private JsonObject saveMember(BackendServer.Req r) {
        JsonObject in = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        JsonObject info = in.has("accountInfo") && in.get("accountInfo").isJsonObject() ? in.getAsJsonObject("accountInfo") : new JsonObject();
        JsonObject f = family(str(info, "accountCode").isEmpty() ? r.get("accountCode") : str(info, "accountCode"), str(info, "operatorAccount"));
        if (f == null) return fail(1, "no such family");
        String accountCode = str(f, "accountCode");
        if (familyMembers(accountCode).size() >= 5) return fail(3, "a family has at most 5 members");
        JsonObject m = new JsonObject();
        m.addProperty("isTipVoice", 1);
        m.addProperty("isTipHeart", 1);
        m.addProperty("pageStyle", 1);
        merge(m, r);
        String code = "M" + nextId();
        m.addProperty("memberCode", code);
        JsonObject ai = new JsonObject();
        ai.addProperty("accountCode", accountCode);
        m.add("accountInfo", ai);
        m.addProperty("isMaster", familyMembers(accountCode).isEmpty() ? 1 : 0);
        m.addProperty("loginDate", now());
        if (str(m, "picUrl").isEmpty()) m.addProperty("picUrl", str(arr("randomAvatars").get(0), "picUrl"));
        members.put(code, m);
        return ok(memberOut(m));
    }

    private JsonObject updateMember(BackendServer.Req r) {
        JsonObject m = members.get(r.get("memberCode"));
        if (m == null) return fail(1, "no such member");
        merge(m, r);
        return ok(memberOut(m));
    }

    private JsonObject deleteMember(String code) {
        JsonObject m = members.remove(code);
        if (m == null) return fail(1, "no such member");
        collects.remove(code);
        List<JsonObject> rest = familyMembers(str(m.getAsJsonObject("accountInfo"), "accountCode"));
        if ("1".equals(str(m, "isMaster")) && !rest.isEmpty()) rest.get(0).addProperty("isMaster", 1);
        return ok(m);
    }

    private JsonObject defaultMember(String code) {
        JsonObject m = members.get(code);
        if (m == null) return fail(1, "no such member");
        for (JsonObject o : familyMembers(accountOf(code))) o.addProperty("isMaster", o == m ? 1 : 0);
        return ok(memberOut(m));
    }

    /** Stores the body-data log and applies its age, height and weight to the member. */
    private JsonObject signs(BackendServer.Req r) {
        JsonObject m = members.get(r.get("memberCode"));
        if (m == null) return fail(1, "no such member");
        for (String k : new String[]{"age", "height", "weight"}) if (num(r.get(k)) > 0) m.addProperty(k, (int) num(r.get(k)));
        return ok(addLog("signs", r));
    }

    private int completeNum(String memberCode, String courseId) {
        int n = 0;
        for (JsonObject l : log("complete")) if (str(l, "memberCode").equals(memberCode) && str(l, "courseId").equals(courseId)) n++;
        return n;
    }

    /** Each member's best settled score for the video, highest first. */
    private JsonArray ranking(String videoId) {
        Map<String, JsonObject> best = new LinkedHashMap<>();
        for (JsonObject s : log("settle")) {
            if (!str(s, "videoId").equals(videoId)) continue;
            JsonObject b = best.get(str(s, "memberCode"));
            if (b == null || num(str(s, "totalScore")) > num(str(b, "totalScore"))) best.put(str(s, "memberCode"), s);
        }
        List<JsonObject> list = new ArrayList<>(best.values());
        Collections.sort(list, (a, b) -> Double.compare(num(str(b, "totalScore")), num(str(a, "totalScore"))));
        JsonArray out = new JsonArray();
        for (JsonObject s : list) out.add(s);
        return out;
    }

    // ---- mall and billing ------------------------------------------------------------------------------------

    private JsonArray goodsList(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement g : arr("goods")) {
            if ("1".equals(str(g, "isOn")) && (r.get("catalogId").isEmpty() || r.get("catalogId").equals(str(g, "catalogId")))) out.add(g);
        }
        return out;
    }

    /** Goods that grant a member level (VIP, SVIP). */
    private JsonArray memberGoods() {
        JsonArray out = new JsonArray();
        for (JsonElement g : arr("goods")) {
            JsonObject level = find("memberLevels", "catalogId", str(g, "catalogId"));
            if (level == null || num(str(level, "catalogId")) == 0) continue;
            JsonObject o = g.getAsJsonObject().deepCopy();
            o.addProperty("memberLevel", level.get("memberLevel").getAsInt());
            o.addProperty("levelName", str(level, "levelName"));
            out.add(o);
        }
        return out;
    }

    private boolean paid(String accountCode, String goodId) {
        for (JsonObject o : orders.values()) {
            if (str(o, "accountCode").equals(accountCode) && str(o, "goodId").equals(goodId) && "1".equals(str(o, "payState"))) return true;
        }
        return false;
    }

    /** Creates an unpaid order (or updates one given by orderId); the price is the first-order, promotion or list price. */
    private JsonObject order(BackendServer.Req r) {
        JsonObject existing = orders.get(r.get("orderId"));
        JsonObject good = find("goods", "goodId", existing != null ? str(existing, "goodId") : r.get("goodId"));
        if (good == null) return fail(1, "no such goods");
        String account = existing != null ? str(existing, "accountCode") : r.get("accountCode");
        if (!families.containsKey(account)) return fail(1, "no such family");
        JsonObject o = existing;
        if (o == null) {
            boolean first = true;
            for (JsonObject x : orders.values()) if (str(x, "accountCode").equals(account) && "1".equals(str(x, "payState"))) first = false;
            String price = first && !str(good, "firstPrice").isEmpty() ? str(good, "firstPrice")
                    : "1".equals(str(good, "isPromote")) ? str(good, "promotePrice") : str(good, "orderPrice");
            String id = String.valueOf(System.currentTimeMillis() * 10 + Long.parseLong(nextId()) % 10);
            o = obj("orderId", Long.parseLong(id), "accountCode", account, "goodId", (int) num(str(good, "goodId")), "title", str(good, "goodName"),
                    "price", (int) Math.round(num(price) * 100), "orderTime", now(), "payState", 0, "aliQrCode", "/pay/order/" + id);
            orders.put(id, o);
        }
        o.addProperty("payPlatform", (int) num(r.get("payPlatform")));
        if (!r.get("remark").isEmpty()) o.addProperty("remark", r.get("remark"));
        return ok(o);
    }

    /** Billing answers unpaid: an order's pay result has no data until it is paid, which this stand-in never does. */
    private JsonObject payResult(BackendServer.Req r) {
        JsonObject o = orders.get(r.get("orderId"));
        if (o == null || !str(o, "accountCode").equals(r.get("accountCode"))) return fail(1, "order not found");
        if (!"1".equals(str(o, "payState"))) {
            JsonObject unpaid = ok(null);
            unpaid.addProperty("msg", "unpaid");
            return unpaid;
        }
        return ok(obj("title", str(o, "title"), "payPrice", o.get("price").getAsInt(), "orderNumber", (int) (o.get("orderId").getAsLong() % 1000000000L),
                "payTime", System.currentTimeMillis(), "payPlatform", o.get("payPlatform").getAsInt()));
    }

    // ---- pose detection ----------------------------------------------------------------------------------------

    private Session session(String memberCode) {
        return sessions.get(memberCode);
    }

    private Session openSession(String memberCode) {
        Session s = sessions.get(memberCode);
        if (s == null) sessions.put(memberCode, s = new Session());
        return s;
    }

    private JsonObject connect(String memberCode) {
        if (!members.containsKey(memberCode)) return ok(obj("errorCode", 2, "errorMsg", "unknown member"));
        Session s = openSession(memberCode);
        s.uid = "U" + nextId();
        s.humanId = "H" + nextId();
        s.calibrations = 0;
        s.paused = false;
        return ok(obj("errorCode", 1, "errorMsg", "connected", "uid", s.uid));
    }

    /** Skeleton data in the shape the replay views draw: 17 keypoints [x, y, confidence] and a gravity point. */
    private static JsonObject ssiModel(double score) {
        JsonArray kps = new JsonArray();
        for (int i = 0; i < 17; i++) kps.add(GSON.toJsonTree(new double[]{0.3 + 0.4 * (i % 4) / 3, 0.1 + 0.05 * i, Math.min(1, score / 100)}));
        return obj("gravity", new double[]{0.5, 0.5}, "keypoints", kps);
    }

    /** The lesson's detection blocks, feedback units and replay units, cut from the video's length. */
    private JsonObject lessonConfig(String memberCode, String videoId) {
        JsonObject[] cv = video(videoId);
        if (cv == null || !members.containsKey(memberCode)) return fail(1, "no such video or member");
        JsonObject det = data.getAsJsonObject("detect");
        // Detection ends before the video does (its outro is not scored): the app settles once a
        // frame comes after the last unit's end.
        int total = seconds(str(cv[1], "duration")) - det.get("outroSeconds").getAsInt();
        int blockSec = det.get("blockSeconds").getAsInt(), fbSec = det.get("feedbackSeconds").getAsInt(), rpSec = det.get("replaySeconds").getAsInt();
        Session s = openSession(memberCode);
        s.videoId = videoId;
        s.unitFrames.clear();
        s.unitBlock.clear();
        s.replayUnits.clear();
        s.feedbacks.clear();
        s.replays.clear();
        JsonArray blocks = new JsonArray();
        int nBlocks = (total + blockSec - 1) / blockSec;
        for (int b = 0; b < nBlocks; b++) {
            int start = b * blockSec, end = Math.min(total, start + blockSec);
            String blockId = String.valueOf(b + 1);
            JsonArray fbs = new JsonArray(), rps = new JsonArray();
            for (int t = start, k = 1; t < end; t += fbSec, k++) {
                String unit = String.valueOf((b + 1) * 100 + k);
                fbs.add(obj("unitId", unit, "startTime", t, "endTime", Math.min(end, t + fbSec), "isDiscard", false, "isSettled", false,
                        "sortNo", String.valueOf(k), "isLastFeedback", t + fbSec >= end, "isLastBlock", b == nBlocks - 1));
                s.unitBlock.put(unit, blockId);
            }
            for (int t = start, k = 1; t < end; t += rpSec, k++) {
                String unit = "e" + (5000 + (b + 1) * 100 + k);
                int to = Math.min(end, t + rpSec);
                JsonObject rp = obj("unitId", unit, "startTime", t, "endTime", to, "transStartTime", hms(t), "transEndTime", hms(to),
                        "status", "0", "quality", "", "teacherVideoUrl", str(cv[1], "videoFileUrl").replace("{res}", "720"), "isDiscard", false,
                        "isHandleChoose", false, "isSettled", false, "isValid", "1", "sortNo", String.valueOf(k), "ratio", new JsonArray(),
                        "ssiModel", obj("additionalProperties1", ssiModel(100)));
                rps.add(rp);
                s.unitBlock.put(unit, blockId);
                JsonObject replayUnit = rp.deepCopy();
                replayUnit.addProperty("blockId", blockId);
                replayUnit.add("ssiModel", ssiModel(100));
                s.replayUnits.put(unit, replayUnit);
            }
            JsonObject bp = obj("startTime", hms(start), "endTime", hms(end), "duration", 2000, "interval", 1000, "index", String.valueOf(b),
                    "tipsInterval", det.get("tipsInterval").getAsInt(), "replayDuration", String.valueOf(rpSec), "replayInterval", String.valueOf(rpSec));
            blocks.add(obj("blockId", blockId, "blockMode", "1", "sortNo", blockId, "status", "0", "isChecking", false,
                    "breakPoint", bp, "feedbacks", fbs, "replays", rps));
        }
        JsonObject tips = new JsonObject();
        for (Map.Entry<String, JsonElement> e : det.getAsJsonObject("tipImgs").entrySet()) {
            if (seconds(e.getKey()) < total) tips.add(e.getKey(), e.getValue());
        }
        JsonObject redis = obj("ssi", "", "ssiUrlPath", "", "feedbackOffsets", "0", "replayOffsets", "0", "tipImgs", tips, "detectBlockRediss", blocks);
        return ok(obj("globalParam", GSON.toJson(det.get("globalParam")), "detectRedis", redis));
    }

    /** The same person stays one humanId; the pose counts as complete after two frames with content. */
    private JsonObject calibrate(BackendServer.Req r) {
        Session s = session(r.get("memberCode"));
        if (s == null || s.uid == null) return fail(1, "not connected");
        s.frames++;
        boolean person = !r.files.isEmpty() && uploads.get(r.files.get(0)[2]).toFile().length() > 0;
        if (person) s.calibrations++;
        return ok(obj("humanId", s.humanId, "allKeyPointAvailable", person, "actionComplete", s.calibrations >= 2));
    }

    private JsonObject frame(BackendServer.Req r) {
        Session s = session(r.get("memberCode"));
        if (s == null || s.uid == null) return fail(1, "not connected");
        if (r.files.isEmpty()) return fail(1, "no frame");
        s.frames++;
        s.paused = false;
        s.unitFrames.merge("f" + r.get("feedbackUnitId"), 1, Integer::sum);
        if (!"0".equals(r.get("replayUnitId"))) s.unitFrames.merge("r" + r.get("replayUnitId"), 1, Integer::sum);
        return ok(obj("frames", s.frames, "unitFrames", s.unitFrames.get("f" + r.get("feedbackUnitId"))));
    }

    private JsonObject pause(String memberCode) {
        Session s = session(memberCode);
        if (s == null) return fail(1, "not connected");
        s.paused = true;
        return ok(obj("paused", true, "frames", s.frames));
    }

    private JsonObject clean(String uid) {
        for (Session s : sessions.values()) {
            if (uid.equals(s.uid)) {
                s.uid = null;
                return ok(obj("uid", uid, "frames", s.frames));
            }
        }
        return fail(1, "no such connection");
    }

    /** Scores a feedback or replay unit from the frames received for it: no frames, no score. */
    private JsonObject analyse(BackendServer.Req r, boolean replay) {
        Session s = session(r.get("memberCode"));
        if (s == null) return fail(1, "not connected");
        String unit = r.get(replay ? "replayUnitId" : "feedbackUnitId");
        int frames = s.unitFrames.getOrDefault((replay ? "r" : "f") + unit, 0);
        double score = frames == 0 ? 0 : Math.min(100, 55 + 5 * frames);
        double reliability = frames == 0 ? 0 : Math.min(1, 0.5 + 0.1 * frames);
        JsonObject[] cv = video(r.get("videoId"));
        double met = r.get("intensityRate").isEmpty() ? (cv == null ? 3 : num(str(cv[1], "strengthIndex"))) : num(r.get("intensityRate"));
        double kg = num(r.get("weight")) > 0 ? num(r.get("weight")) : 60;
        int unitSec = data.getAsJsonObject("detect").get(replay ? "replaySeconds" : "feedbackSeconds").getAsInt();
        JsonArray parts = new JsonArray();
        for (int i = 0; i < 4; i++) parts.add(obj("score", String.valueOf((int) Math.max(0, score - 3 * i)), "reliability", String.valueOf(reliability)));
        JsonObject o = obj("sortNo", r.get("blockSortNo"), "unitId", unit,
                "blockId", s.unitBlock.containsKey(unit) ? s.unitBlock.get(unit) : r.get("blockSortNo"),
                "totalScore", score, "reliability", reliability, "videoURL", "", "valid", frames > 0,
                "quality", score >= 80 ? "great" : frames > 0 ? "normal" : "lost",
                "lowReliabilityFailParam", frames > 0 && reliability < 0.6, "lowReliabilityLostParam", frames == 0,
                "startTime", r.get("videoTime"), "calorie", frames == 0 ? 0 : Math.round(met * kg * unitSec / 3600.0 * 100) / 100.0,
                "intensityRate", met, "frames", frames,
                "frameMap", obj("additionalProperties1", obj("partScoreArray", parts, "ssiModel", ssiModel(score), "valid", frames > 0)),
                "svalues", new double[]{score}, "offsets", new JsonArray(), "ssiModel", ssiModel(score));
        (replay ? s.replays : s.feedbacks).put(unit, o);
        return ok(o);
    }

    private JsonObject unitOf(Session s, JsonObject replay) {
        JsonObject u = s.replayUnits.get(str(replay, "unitId"));
        return u == null ? replay : u;
    }

    /** Read raw by the app (code, data.replayDatas / greatReplayDatas and their units): the valid replays, the best one as great. */
    private JsonObject chooseReplays(String memberCode, String videoId) {
        Session s = session(memberCode);
        if (s == null || !videoId.equals(s.videoId)) return fail(1, "no replays for this video");
        JsonArray datas = new JsonArray(), great = new JsonArray(), units = new JsonArray(), greatUnits = new JsonArray();
        JsonObject best = null;
        for (JsonObject rp : s.replays.values()) {
            if (!rp.get("valid").getAsBoolean()) continue;
            datas.add(rp);
            units.add(unitOf(s, rp));
            if (best == null || num(str(rp, "totalScore")) > num(str(best, "totalScore"))) best = rp;
        }
        if (best != null && num(str(best, "totalScore")) >= 80) {
            great.add(best);
            greatUnits.add(unitOf(s, best));
        }
        return ok(obj("replayDatas", datas, "greatReplayDatas", great, "replayUnits", units, "greatestReplayUnits", greatUnits));
    }

    /** Each uploaded recording is named ...&lt;unitId&gt;[&lt;blockId&gt;]; it becomes that replay unit's video. */
    private JsonObject combine(BackendServer.Req r) {
        Session s = session(r.get("memberCode"));
        if (s == null || !r.get("videoId").equals(s.videoId)) return fail(1, "no replays for this video");
        int matched = 0;
        for (String[] f : r.files) {
            for (JsonObject rp : s.replays.values()) {
                String unit = str(rp, "unitId");
                if (f[1].endsWith(unit) || f[1].endsWith(unit + str(rp, "blockId"))) {
                    rp.addProperty("videoURL", "/files/" + f[2]);
                    matched++;
                    break;
                }
            }
        }
        return ok(obj("received", r.files.size(), "matched", matched));
    }

    private JsonObject videoList(String memberCode, String videoId, String type) {
        Session s = session(memberCode);
        JsonArray out = new JsonArray();
        if (s == null || !videoId.equals(s.videoId)) return ok(out);
        JsonObject chosen = chooseReplays(memberCode, videoId).getAsJsonObject("data");
        for (JsonElement e : chosen.getAsJsonArray("2".equals(type) ? "greatReplayDatas" : "replayDatas")) {
            JsonObject unit = s.replayUnits.get(str(e, "unitId"));
            out.add(obj("unitId", str(e, "unitId"), "totalScore", num(str(e, "totalScore")),
                    "startTime", unit == null ? 0 : unit.get("startTime").getAsInt(), "videoURL", str(e, "videoURL")));
        }
        return ok(out);
    }

    /** The result of one video: scores from the feedback units scored in this session, rank among the stored results. */
    private JsonObject settle(BackendServer.Req r) {
        String memberCode = r.get("memberCode"), videoId = r.get("videoId");
        JsonObject[] cv = video(videoId);
        if (cv == null || !members.containsKey(memberCode)) return fail(1, "no such video or member");
        Session s = session(memberCode);
        double acc = 0, intensity = 0;
        int n = 0;
        if (s != null && videoId.equals(s.videoId)) {
            for (JsonObject f : s.feedbacks.values()) {
                acc += num(str(f, "totalScore"));
                intensity += num(str(f, "intensityRate"));
                n++;
            }
        }
        int videoSec = seconds(str(cv[1], "duration"));
        int accuracy = n == 0 ? 0 : (int) Math.round(acc / n);
        int timeScore = (int) Math.min(100, num(r.get("completeScore")));
        double cal = num(r.get("calorieDevice")) + num(r.get("calorieVideo"));
        double expected = num(str(cv[0], "calorificValue")) * videoSec / Math.max(1, seconds(str(cv[0], "duration")));
        int calorieScore = (int) Math.min(100, expected <= 0 ? 0 : Math.round(cal * 100 / expected));
        int difficulty = (int) Math.min(100, 20 + 25 * num(str(cv[1], "videoDifficulty")));
        double total = Math.round((accuracy * 0.5 + timeScore * 0.2 + calorieScore * 0.2 + difficulty * 0.1) * 10) / 10.0;
        double prevBest = -1;
        for (JsonObject x : log("settle")) {
            if (str(x, "memberCode").equals(memberCode) && str(x, "videoId").equals(videoId)) prevBest = Math.max(prevBest, num(str(x, "totalScore")));
        }
        JsonObject o = obj("logId", nextId(), "memberCode", memberCode,
                "nickname", r.get("nickname").isEmpty() ? str(members.get(memberCode), "nickname") : r.get("nickname"),
                "videoId", videoId, "courseId", str(cv[0], "courseId"), "areaId", str(cv[0], "areaId"), "catalogId", str(cv[0], "catalogId"),
                "totalScore", total, "accuracyScore", accuracy, "timeScore", timeScore, "calorieScore", calorieScore, "difficultyScore", difficulty,
                "intensityRate", n == 0 ? 0 : intensity / n, "calorieDevice", r.get("calorieDevice"), "calorieVideo", r.get("calorieVideo"),
                "cduration", videoSec, "playTime", String.valueOf(timeScore * videoSec / 100), "operDate", now(), "frames", s == null ? 0 : s.frames);
        log("settle").add(o);
        JsonArray rank = ranking(videoId);
        int pos = 1;
        for (JsonElement e : rank) if (num(str(e, "totalScore")) > total && !str(e, "memberCode").equals(memberCode)) pos++;
        boolean next = false;
        for (JsonElement v : cv[0].getAsJsonArray("videos")) if (num(str(v, "sortNo")) > num(str(cv[1], "sortNo"))) next = true;
        JsonObject out = o.deepCopy();
        out.addProperty("total", rank.size());
        out.addProperty("rank", pos);
        out.addProperty("beatRate", rank.size() <= 1 ? 1.0 : Math.round((rank.size() - pos) * 1000.0 / (rank.size() - 1)) / 1000.0);
        out.addProperty("newRecord", total > prevBest);
        out.addProperty("completeLogNum", String.valueOf(completeNum(memberCode, str(cv[0], "courseId"))));
        out.addProperty("hasNext", next);
        out.addProperty("cCoursName", str(cv[0], "courseName"));
        return ok(out);
    }
}
