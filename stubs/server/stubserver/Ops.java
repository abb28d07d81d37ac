/*
 * Answers the app's HTTP calls from an in-memory Store: register maps operation names to handlers,
 * each taking a Call whose route gives a collection and an arg string, and the generic writes copy
 * the body into records under a lock on the Store, stamp times, creator and tenant, apply the
 * arg's field=value assignments and fill xxxName from each xxxId reference. The login, password,
 * binding and receive-flag handlers keep their state in the Store's config object (tokens, current
 * user, SMS codes, failed-login counts) and in the user records themselves. loadSeed clears the
 * Store and refills it from a JSON seed, expanding menu groups into a flat menu collection linked
 * by parentId. multipart splits upload bodies into parts, which upload keeps in StubServer.files
 * and records in the route's collection.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Part;
import stubserver.StubServer.Reply;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The operations of the server stand-in. Generic ones work on the route's collection:
 * page, list, detail, get, count, create, update, upsert, delete, action (merge the body into the
 * record and apply the route's {@code field=value} assignments, e.g. {@code status=2}), tabs
 * (status tabs with counts), group, listObj, latest. Named ones answer login, user, captcha,
 * binding, menu, red-dot, upload and weather calls.
 */
final class Ops {
    private Ops() {}

    static final String NOT_FOUND = "记录不存在";

    static void register(Map<String, Handler> m) {
        m.put("page", c -> { List<JsonObject> r = find(c); Collections.reverse(r); return Store.page(r, c.body); });
        m.put("list", c -> find(c));
        m.put("count", c -> find(c).size());
        m.put("listObj", c -> { JsonObject o = new JsonObject(); o.add("list", StubServer.toJson(find(c))); return o; });
        m.put("get", c -> { List<JsonObject> r = find(c); return r.isEmpty() ? new JsonObject() : r.get(0); });
        m.put("detail", Ops::detail);
        m.put("create", c -> each(c, o -> create(c, o)));
        m.put("update", c -> each(c, o -> update(c, o, false)));
        m.put("upsert", c -> each(c, o -> update(c, o, true)));
        m.put("action", c -> each(c, o -> update(c, o, false)));
        m.put("delete", Ops::delete);
        m.put("tabs", Ops::tabs);
        m.put("group", Ops::group);
        m.put("latest", c -> {
            List<JsonObject> r = c.store().all(c.route.collection);
            String app = c.str("appId");
            for (int i = r.size() - 1; i >= 0; i--)
                if (app.isEmpty() || Store.key(r.get(i).get("appId")).equals(app) || !r.get(i).has("appId")) return r.get(i);
            return null;
        });
        m.put("login", Ops::login);
        m.put("userInfo", c -> { JsonObject u = findUser(c, "accountId", "userId", "account", "id"); return u == null ? Reply.fail("500", "用户不存在") : userBean(c.store(), u, null); });
        m.put("userUpdate", Ops::userUpdate);
        m.put("password", Ops::password);
        m.put("logout", c -> { c.store().config.remove("currentUserId"); return "退出成功"; });
        m.put("smsCaptcha", c -> { smsCodes(c.store()).addProperty(c.str("phone", "account", "mobile", "mobilePhone"), cfg(c.store(), "smsCode", "123456")); return "发送成功"; });
        m.put("imageCaptcha", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", UUID.randomUUID().toString());
            o.addProperty("img", StubServer.base() + "file/files/icon/captcha.png");
            return o;
        });
        m.put("bind", Ops::bind);
        m.put("receiveFlag", Ops::receiveFlag);
        m.put("menuTree", Ops::menuTree);
        // module_home: the user's common apps in sort order, each with its menu's name, code, path and icon.
        m.put("menuActives", c -> {
            List<JsonObject> r = find(c);
            for (JsonObject a : r) {
                JsonObject menu = c.store().live("menu", a.get("menuId"));
                if (menu != null) for (String k : new String[]{"name", "code", "path", "imgUrl", "type"}) if (!a.has(k)) a.add(k, menu.get(k));
            }
            r.sort(Comparator.comparingInt(o -> Store.num(o.get("sort"), 0)));
            return r;
        });
        m.put("countBatch", Ops::countBatch);
        m.put("positionTree", Ops::positionTree);
        m.put("upload", Ops::upload);
        m.put("weather", Ops::weather);
        // module_home: the message list. pushType 4 is the 全部 tab (no type filter); the project ids
        // the app sends as searchParam.targetNames select the messages of those projects.
        m.put("pushPage", c -> {
            JsonObject b = c.obj().deepCopy(), sp = b.has("searchParam") ? b.getAsJsonObject("searchParam") : new JsonObject();
            if ("4".equals(Store.str(sp.get("pushType")))) sp.remove("pushType");
            if (sp.has("targetNames")) sp.add("projectIds", sp.remove("targetNames"));
            List<JsonObject> recs = c.store().find(c.route.collection, b);
            Collections.reverse(recs);
            return Store.page(recs, b);
        });
        // module_home: the buildings of the projects asked for, nearest to searchParam lat / lon first.
        m.put("nearBuild", c -> {
            Map<String, JsonElement> q = Store.flatten(c.body);
            double lat = degrees(q.get("lat")), lon = degrees(q.get("lon"));
            List<JsonObject> r = find(c);
            r.sort(Comparator.comparingDouble(o -> Math.hypot(degrees(o.get("lat")) - lat, degrees(o.get("lon")) - lon)));
            return Store.page(r, c.body);
        });
        EquipmentOps.register(m);   // equipment management
    }

    static double degrees(JsonElement e) {
        try { return Double.parseDouble(Store.str(e)); } catch (NumberFormatException x) { return 0; }
    }

    /** A route line for a path missing from the table, from its last segment (shape ANY unless a page or list name). */
    static String infer(String path) {
        String[] s = path.split("/");
        String last = s[s.length - 1], l = last.toLowerCase(), coll = s.length > 1 ? s[s.length - 2] : last;
        String shape = "ANY", op = "action";
        if (l.matches("(get)?page.*|.*page(list|query)?|pagewithimg")) { shape = "PAGE"; op = "page"; }
        else if (l.matches("(get)?list.*|.*list")) { shape = "LIST"; op = "list"; }
        else if (l.matches("(get)?details?|.*detail.*")) op = "detail";
        else if (l.matches("(remove|delete).*")) op = "delete";
        else if (l.matches("(update|edit).*")) op = "update";
        else if (l.matches("(save|add|create).*|orders")) op = "create";
        return path + " " + shape + " " + op + " " + coll;
    }

    // ---------------------------------------------------------------- generic operations

    static List<JsonObject> find(Call c) {
        List<JsonObject> r = c.store().find(c.route.collection, c.body);
        if (c.route.collection.equals("user")) for (JsonObject u : r) for (String k : SECRET) u.remove(k);
        return r;
    }

    static final String[] SECRET = {"password", "wxUnionid", "qqUnionid"};

    /** Runs a write for the body object, or for each object of an array body; answers the (last) record. */
    interface Write { Object apply(JsonObject o) throws Exception; }

    static Object each(Call c, Write w) throws Exception {
        if (c.body != null && c.body.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.body.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                Object r = w.apply(e.getAsJsonObject());
                if (r instanceof Reply) return r;
                out.add(StubServer.toJson(r));
            }
            return out;
        }
        return w.apply(c.obj());
    }

    static Object create(Call c, JsonObject body) {
        Store s = c.store();
        synchronized (s) {
            JsonObject rec = new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (!e.getKey().equals("searchParam") && !blankNumber(e)) rec.add(e.getKey(), e.getValue().deepCopy());
            JsonObject u = c.user();
            String now = Store.now();
            if (!Store.has(rec, "createTime")) rec.addProperty("createTime", now);
            rec.addProperty("updateTime", now);
            if (u != null && !Store.has(rec, "creatorId")) { rec.add("creatorId", u.get("id")); rec.add("creatorName", u.get("name")); }
            if (!Store.has(rec, "tenantId")) rec.addProperty("tenantId", cfg(s, "tenantId", "1"));
            if (Store.has(rec, "id") && s.live(c.route.collection, rec.get("id")) != null) return update(c, body, true);
            assign(rec, c.route.arg);
            enrich(s, rec);
            return s.insert(c.route.collection, rec).deepCopy();
        }
    }

    /** Merges the body into the target record (create it for upsert); a missing target fails when an id was sent. */
    static Object update(Call c, JsonObject body, boolean upsert) {
        Store s = c.store();
        synchronized (s) {
            List<JsonObject> t = targets(s, c.route.collection, body);
            for (String k : c.route.arg.split(","))   // a bare field name in arg is the upsert key
                if (t.isEmpty() && k.matches("\\w+") && Store.has(body, k))
                    for (JsonObject o : s.coll(c.route.collection).values())
                        if (Store.key(o.get(k)).equals(Store.key(body.get(k)))) t.add(o);
            if (t.isEmpty()) {
                if (upsert) { JsonObject b = body.deepCopy(); b.remove("id"); return create(c, b); }
                return ids(body).isEmpty() ? null : Reply.fail("500", NOT_FOUND);
            }
            JsonObject u = c.user();
            for (JsonObject rec : t) {
                for (Map.Entry<String, JsonElement> e : body.entrySet())
                    if (!e.getKey().matches("id|ids|all|current|size|searchParam") && !e.getValue().isJsonNull() && !blankNumber(e))
                        rec.add(e.getKey(), e.getValue().deepCopy());
                rec.addProperty("updateTime", Store.now());
                if (u != null) rec.add("updaterId", u.get("id"));
                assign(rec, c.route.arg);
                enrich(s, rec);
            }
            return t.get(0).deepCopy();
        }
    }

    /** An empty string for a field that is a number in the app's beans (ids, status, type, …): stored as absent. */
    static boolean blankNumber(Map.Entry<String, JsonElement> e) {
        return Store.str(e.getValue()).isEmpty() && e.getValue().isJsonPrimitive()
                && e.getKey().matches("(?i).*(id|status|type|level|sort|flag|num|count|price|amount|quantity|time|date)");
    }

    static Object detail(Call c) {
        Store s = c.store();
        synchronized (s) {
            List<JsonObject> t = targets(s, c.route.collection, c.obj());
            if (t.isEmpty() && ids(c.obj()).isEmpty())
                for (JsonObject o : s.coll(c.route.collection).values())
                    if (Store.touches(o, c.body) && Store.matches(o, c.body)) { t.add(o); break; }
            return t.isEmpty() ? Reply.fail("500", NOT_FOUND) : t.get(0).deepCopy();
        }
    }

    static Object delete(Call c) {
        Store s = c.store();
        synchronized (s) {
            List<JsonObject> t = targets(s, c.route.collection, c.obj());
            if (t.isEmpty() && ids(c.obj()).isEmpty())
                for (JsonObject o : s.coll(c.route.collection).values())
                    if (Store.touches(o, c.body) && Store.matches(o, c.body)) t.add(o);
            if (t.isEmpty()) return Reply.fail("500", NOT_FOUND);
            for (JsonObject o : t) s.remove(c.route.collection, o.get("id"));
            return null;
        }
    }

    /**
     * The live records a write or detail call names: {@code all: 1} (all records passing the other
     * filters), {@code id}/{@code ids}, else {@code <collection>Id} or another {@code …Id} key whose
     * value is the id of a record of the collection.
     */
    static List<JsonObject> targets(Store s, String coll, JsonObject body) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonObject> recs = s.coll(coll);
        Map<String, JsonElement> f = Store.flatten(body);
        if ("1".equals(Store.key(f.get("all")))) {
            for (JsonObject o : recs.values()) if (Store.matches(o, body)) out.add(o);
            return out;
        }
        List<String> ids = ids(body);
        if (ids.isEmpty()) {
            List<String> keys = new ArrayList<>(f.keySet());
            keys.remove(coll + "Id");
            keys.add(0, coll + "Id");
            for (String k : keys)
                if (k.endsWith("Id") || k.endsWith("Ids"))
                    for (String v : Store.values(f.get(k))) if (recs.containsKey(v)) ids.add(v);
        }
        for (String id : ids) if (recs.containsKey(id)) out.add(recs.get(id));
        return out;
    }

    static List<String> ids(JsonObject body) {
        Map<String, JsonElement> f = Store.flatten(body);
        List<String> ids = new ArrayList<>(Store.values(f.get("id")));
        ids.addAll(Store.values(f.get("ids")));
        return ids;
    }

    /** Applies {@code field=value,...} assignments ({@code field?=value}: only when absent; numbers stay numbers, true/false booleans). */
    static void assign(JsonObject rec, String arg) {
        if (arg == null) return;
        for (String a : arg.split(",")) {
            int i = a.indexOf('=');
            if (i <= 0) continue;
            String k = a.substring(0, i).trim(), v = a.substring(i + 1).trim();
            if (k.endsWith("?")) { k = k.substring(0, k.length() - 1); if (Store.has(rec, k)) continue; }
            if (v.matches("-?\\d+")) rec.addProperty(k, Long.parseLong(v));
            else if (v.equals("true") || v.equals("false")) rec.addProperty(k, Boolean.parseBoolean(v));
            else rec.addProperty(k, v);
        }
    }

    /** Fills {@code xxxName} for each {@code xxxId} that names a stored project, building, user, … */
    static void enrich(Store s, JsonObject rec) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(rec.entrySet())) {
            String k = e.getKey();
            if (!k.endsWith("Id") || k.length() <= 2 || !e.getValue().isJsonPrimitive()) continue;
            String p = k.substring(0, k.length() - 2);
            String coll = s.collections().contains(p) ? p
                    : p.matches("handler|submitter|creator|user|receiver|assignee|executor|updater|transfer|principal|auditor|reporter|staff|.*User|.*Person") ? "user" : null;
            JsonObject ref = coll == null ? null : s.live(coll, e.getValue());
            if (ref != null && Store.has(ref, "name")) rec.add(p + "Name", ref.get("name"));
        }
    }

    /** Status tabs: the tab records of collection {@code arg}, each with the count of matching records. */
    static Object tabs(Call c) {
        List<JsonObject> tabs = c.store().all(c.route.arg);
        JsonObject rest = c.obj().deepCopy();
        for (String k : new String[]{"status", "statusIn", "statusList"}) rest.remove(k);
        List<JsonObject> recs = c.store().find(c.route.collection, rest);
        for (JsonObject t : tabs) {
            List<String> st = Store.values(t.has("status") ? t.get("status") : t.get("statusIn"));
            int n = 0;
            for (JsonObject r : recs) if (st.isEmpty() || st.contains(Store.key(r.get("status")))) n++;
            t.addProperty("statusCount", n);
            t.addProperty("num", n);
            t.addProperty("count", String.valueOf(n));
        }
        return tabs;
    }

    /** Matching records grouped by the field named in {@code arg}: {@code {value: [records]}}. */
    static Object group(Call c) {
        JsonObject o = new JsonObject();
        for (JsonObject r : find(c)) {
            String k = Store.str(r.get(c.route.arg));
            if (!o.has(k)) o.add(k, new JsonArray());
            o.getAsJsonArray(k).add(r);
        }
        return o;
    }

    // ---------------------------------------------------------------- users and login

    static String cfg(Store s, String k, String def) { return Store.has(s.config, k) ? Store.str(s.config.get(k)) : def; }

    static JsonObject smsCodes(Store s) {
        if (!s.config.has("smsCodes")) s.config.add("smsCodes", new JsonObject());
        return s.config.getAsJsonObject("smsCodes");
    }

    static boolean smsOk(Store s, String phone, String code) {
        String sent = Store.str(smsCodes(s).get(phone));
        return !code.isEmpty() && code.equals(sent.isEmpty() ? cfg(s, "smsCode", "123456") : sent);
    }

    /** The user the calls act for: the last one logged in, else config {@code defaultUserId}, else the first. */
    static JsonObject currentUser(Store s) {
        synchronized (s) {
            JsonObject u = s.live("user", cfg(s, "currentUserId", cfg(s, "defaultUserId", "")));
            if (u == null && !s.coll("user").isEmpty()) u = s.coll("user").values().iterator().next();
            return u;
        }
    }

    static JsonObject userBy(Store s, String v) {
        if (v.isEmpty()) return null;
        for (JsonObject u : s.coll("user").values())
            for (String k : new String[]{"id", "userId", "accountId", "account", "userNumber", "mobilePhone", "phone"})
                if (v.equals(Store.key(u.get(k)))) return u;
        return null;
    }

    static JsonObject findUser(Call c, String... keys) {
        String v = c.str(keys);
        return v.isEmpty() ? c.user() : userBy(c.store(), v);
    }

    /** The UserBean for a user: the record without secrets, its projects, and the token. */
    static JsonObject userBean(Store s, JsonObject u, String token) {
        JsonObject b = u.deepCopy();
        for (String k : SECRET) b.remove(k);
        String id = Store.str(u.get("id"));
        for (String k : new String[]{"userId", "accountId", "oauthId"}) if (!Store.has(b, k)) b.addProperty(k, id);
        JsonObject tokens = s.config.has("tokens") ? s.config.getAsJsonObject("tokens") : new JsonObject();
        if (token == null) token = Store.str(tokens.get(id));
        if (!token.isEmpty()) {
            b.addProperty("accessToken", token);
            b.addProperty("tokenType", "bearer");
            b.addProperty("refreshToken", "refresh-" + token);
            b.addProperty("expiresIn", "7200");
        }
        JsonArray projects = new JsonArray();
        List<String> mine = Store.values(u.get("projectIds"));
        for (JsonObject p : s.all("project"))
            if (mine.isEmpty() || mine.contains(Store.key(p.get("id")))) projects.add(p);
        b.add("projectList", projects);
        if (!Store.has(b, "defaultProjectIds") && projects.size() > 0) b.add("defaultProjectIds", projects.get(0).getAsJsonObject().get("id"));
        return b;
    }

    static Object login(Call c) {
        Store s = c.store();
        synchronized (s) {
            String p = c.path, acct = c.str("account", "userNumber", "phone", "mobile", "mobilePhone", "username", "userName");
            JsonObject u;
            if (p.contains("wxauth") || p.contains("qqauth")) {
                String field = p.contains("wxauth") ? "wxUnionid" : "qqUnionid", union = c.str("unionid", "unionId", "openid");
                u = null;
                for (JsonObject x : s.coll("user").values()) if (!union.isEmpty() && union.equals(Store.str(x.get(field)))) u = x;
                if (u == null) return Reply.fail("500", p.contains("wxauth") ? "此微信未绑定任何用户" : "此QQ未绑定任何用户");
            } else if (p.endsWith("smsLogin")) {
                u = userBy(s, acct);
                if (u == null || !smsOk(s, acct, c.str("code", "smsCode", "captcha", "verificationCode"))) return Reply.fail("500", "验证码错误");
            } else if (p.endsWith("oneKeyLogin")) {
                u = userBy(s, acct.isEmpty() ? c.str("token", "loginToken") : acct);
                if (u == null) return Reply.fail("500", "一键登录失败");
            } else {
                u = userBy(s, acct);
                JsonObject fails = s.config.has("loginFails") ? s.config.getAsJsonObject("loginFails") : new JsonObject();
                s.config.add("loginFails", fails);
                int n = Store.num(fails.get(acct), 0);
                String img = c.str("imgCode", "imageCode", "captchaCode");
                if (n >= 3 && !img.equals(cfg(s, "imageCode", "1234"))) return Reply.fail("205", "请输入图形验证码");
                if (u == null || !c.str("password", "pwd", "passWord").equals(Store.str(u.get("password")))) {
                    fails.addProperty(acct, n + 1);
                    return Reply.fail("500", "账号或密码错误");
                }
                fails.remove(acct);
            }
            String token = "stub-" + UUID.randomUUID();
            if (!s.config.has("tokens")) s.config.add("tokens", new JsonObject());
            s.config.getAsJsonObject("tokens").addProperty(Store.str(u.get("id")), token);
            s.config.add("currentUserId", u.get("id"));
            return Reply.ok(userBean(s, u, token), "登录成功");
        }
    }

    static Object userUpdate(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject u = findUser(c, "id", "userId", "accountId", "account");
            if (u == null) return Reply.fail("500", "用户不存在");
            for (Map.Entry<String, JsonElement> e : c.obj().entrySet())
                if (!e.getKey().matches("id|userId|accountId|account|password") && !e.getValue().isJsonNull()) u.add(e.getKey(), e.getValue().deepCopy());
            if (c.obj().has("sex")) u.addProperty("sexStr", "2".equals(Store.key(u.get("sex"))) ? "女" : "男");   // the app sends 1 男, 2 女
            return null;
        }
    }

    static Object password(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject u = findUser(c, "account", "phone", "mobile", "userId", "id");
            if (u == null) return Reply.fail("500", "用户不存在");
            String pwd = c.str("password", "newPassword", "newPwd"), re = c.str("repassword", "rePassword", "confirmPassword");
            String old = c.str("oldPassword", "oldPwd");
            if (c.path.endsWith("forgetPassword") && !smsOk(s, Store.str(u.get("account")), c.str("code", "smsCode")) && !smsOk(s, c.str("account", "phone"), c.str("code", "smsCode")))
                return Reply.fail("500", "验证码错误");
            if (!old.isEmpty() && !old.equals(Store.str(u.get("password")))) return Reply.fail("500", "原密码错误");
            if (pwd.isEmpty()) return Reply.fail("500", "请输入新密码");
            if (!re.isEmpty() && !re.equals(pwd)) return Reply.fail("500", "两次密码不一致");
            u.addProperty("password", pwd);
            return "修改成功";
        }
    }

    /** Binds or unbinds a WeChat/QQ id (flags {@code wechatIs}/{@code qqIs}); registerBind checks the SMS code. */
    static Object bind(Call c) {
        Store s = c.store();
        synchronized (s) {
            boolean qq = c.path.contains("qq"), un = c.path.contains("unbind");
            JsonObject u;
            if (c.path.contains("registerBind")) {
                String phone = c.str("phone", "account", "mobile", "mobilePhone");
                u = userBy(s, phone);
                if (u == null) return Reply.fail("500", "用户不存在");
                if (!c.str("code", "smsCode").isEmpty() && !smsOk(s, phone, c.str("code", "smsCode"))) return Reply.fail("500", "验证码错误");
            } else u = findUser(c, "userId", "account", "id");
            if (u == null) return Reply.fail("500", "用户不存在");
            u.addProperty(qq ? "qqIs" : "wechatIs", un ? 0 : 1);
            String union = c.str("unionid", "unionId", "openid");
            if (un) u.remove(qq ? "qqUnionid" : "wxUnionid");
            else if (!union.isEmpty()) u.addProperty(qq ? "qqUnionid" : "wxUnionid", union);
            return null;
        }
    }

    static Object receiveFlag(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject u = findUser(c, "userId", "id", "account");
            if (u == null) return Reply.fail("500", "用户不存在");
            if ("set".equals(c.route.arg)) {
                u.addProperty("orderReceiveFlag", "1".equals(Store.key(c.obj().get("orderReceiveFlag"))));
                return "设置成功";
            }
            JsonObject o = new JsonObject();
            o.addProperty("orderReceiveFlag", !Store.has(u, "orderReceiveFlag") || "1".equals(Store.key(u.get("orderReceiveFlag"))));
            return o;
        }
    }

    /**
     * Users grouped by position: {@code [{positionId, id, positionName, name, userList}]}, filtered by the
     * user fields of the body (its {@code id} names the task the picker is for). Answered without a
     * message: the pickers take any message as an error.
     */
    static Object positionTree(Call c) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        JsonObject q = c.obj().deepCopy();
        q.remove("id");
        for (JsonObject u : c.store().find("user", q)) {
            String pid = Store.str(u.get("positionId"));
            JsonObject g = groups.get(pid);
            if (g == null) {
                groups.put(pid, g = new JsonObject());
                g.addProperty("positionId", pid.isEmpty() ? "0" : pid);
                g.addProperty("id", pid.isEmpty() ? "0" : pid);
                g.add("positionName", u.get("positionName"));
                g.add("name", u.get("positionName"));
                g.add("userList", new JsonArray());
            }
            for (String k : SECRET) u.remove(k);
            g.getAsJsonArray("userList").add(u);
        }
        return Reply.ok(new ArrayList<>(groups.values()), null);
    }

    // ---------------------------------------------------------------- menus

    /** The root MenuBean with the stored menu records (flat, linked by parentId) as its tree. */
    static Object menuTree(Call c) {
        List<JsonObject> all = c.store().all(c.route.collection);
        all.sort(Comparator.comparingInt(o -> Store.num(o.get("sort"), 0)));
        JsonObject root = new JsonObject();
        root.addProperty("id", 0);
        root.addProperty("parentId", -1);
        root.addProperty("name", "全部");
        root.addProperty("type", 1);
        root.add("children", children(all, "0"));
        return root;
    }

    private static JsonArray children(List<JsonObject> all, String parent) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all)
            if (Store.key(o.get("parentId")).equals(parent)) {
                JsonArray ch = children(all, Store.key(o.get("id")));
                if (ch.size() > 0) o.add("children", ch);
                a.add(o);
            }
        return a;
    }

    /**
     * Red-dot counts {@code [{code, count}]} for the codes asked: a redDot record with a
     * {@code collection} (and optional {@code filter}) counts matching records; else its {@code count}; else 0.
     */
    static Object countBatch(Call c) {
        JsonArray out = new JsonArray();
        for (String code : Store.values(c.obj().get("codeList"))) {
            int n = 0;
            for (JsonObject d : c.store().all(c.route.collection))
                if (code.equals(Store.str(d.get("code"))))
                    n = Store.has(d, "collection") ? c.store().find(Store.str(d.get("collection")), d.has("filter") ? d.get("filter") : new JsonObject()).size()
                            : Store.num(d.get("count"), 0);
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("count", n);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- files and vendors

    /** Keeps each uploaded file part and answers FileBeans whose urls this server serves. */
    static Object upload(Call c) throws UnsupportedEncodingException {
        JsonArray beans = new JsonArray();
        JsonObject form = c.obj();
        for (Part p : c.parts) {
            if (p.fileName == null && !"file".equals(p.name)) continue;
            String id = c.store().newId(), name = p.fileName == null || p.fileName.isEmpty() ? "file" : p.fileName;
            String type = p.contentType == null ? "application/octet-stream" : p.contentType;
            StubServer.files.put(id, new Object[]{type, p.bytes});
            String url = StubServer.base() + "file/files/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            JsonObject b = new JsonObject();
            b.addProperty("fileType", fileType(type, name));
            b.addProperty("url", url);
            b.addProperty("fileId", id);
            b.addProperty("thumbImgUrl", url);
            b.addProperty("thumbImgFileId", id);
            b.addProperty("originalFileName", name);
            beans.add(b);
            JsonObject rec = b.deepCopy();
            rec.addProperty("id", id);
            rec.addProperty("size", p.bytes.length);
            rec.addProperty("contentType", type);
            for (String k : new String[]{"projectId", "fileSourceBiz", "bucketName"}) if (form.has(k)) rec.add(k, form.get(k));
            c.store().insert(c.route.collection, rec);
        }
        if (beans.size() == 0) return Reply.fail("500", "没有上传文件");
        if (c.path.endsWith("uploadMultiImage")) return Reply.raw(beans);
        if (c.path.endsWith("file/upload")) return beans.get(0);
        return beans;
    }

    static String fileType(String type, String name) {
        String main = type.contains("/") ? type.substring(0, type.indexOf('/')) : type;
        if (main.matches("image|audio|video")) return main;
        String n = name.toLowerCase();
        if (n.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) return "image";
        if (n.matches(".*\\.(mp3|amr|wav|m4a|aac|ogg)")) return "audio";
        if (n.matches(".*\\.(mp4|3gp|mov|avi)")) return "video";
        return "file";
    }

    /** AMap {@code v3/weather/weatherInfo}: the stored weather of the city asked (adcode), else the first. */
    static Object weather(Call c) {
        List<JsonObject> all = c.store().all(c.route.collection), hit = new ArrayList<>();
        for (JsonObject w : all) if (Store.key(w.get("adcode")).equals(c.str("city"))) hit.add(w);
        if (hit.isEmpty() && !all.isEmpty()) hit.add(all.get(0));
        for (JsonObject w : hit) { w.remove("id"); w.addProperty("reporttime", Store.now()); }
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("count", String.valueOf(hit.size()));
        o.addProperty("info", "OK");
        o.addProperty("infocode", "10000");
        o.add("lives", StubServer.toJson(hit));
        return Reply.raw(o);
    }

    // ---------------------------------------------------------------- seed and multipart

    /**
     * Loads the seed: {@code config} into {@link Store#config}; {@code menuGroups} (groups of
     * tiles {@code [name, code, path]} and type-3 {@code powers}) into the flat {@code menu}
     * collection; {@code files} (base64) into the served files; every other array into the
     * collection of that name.
     */
    static void loadSeed(Store s, String text) {
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        synchronized (s) {
            s.clear();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                String k = e.getKey();
                if (k.equals("config")) { for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) s.config.add(c.getKey(), c.getValue()); }
                else if (k.equals("files")) {
                    for (JsonElement f : e.getValue().getAsJsonArray()) {
                        JsonObject o = f.getAsJsonObject();
                        StubServer.files.put(Store.str(o.get("id")), new Object[]{Store.str(o.get("contentType")), Base64.getDecoder().decode(Store.str(o.get("base64")))});
                    }
                } else if (k.equals("menuGroups")) menus(s, e.getValue().getAsJsonArray(), seed.has("config") ? Store.str(seed.getAsJsonObject("config").get("menuIcon")) : "");
                else if (e.getValue().isJsonArray()) {
                    s.coll(k);
                    for (JsonElement r : e.getValue().getAsJsonArray()) if (r.isJsonObject()) s.insert(k, r.getAsJsonObject());
                }
            }
        }
    }

    private static void menus(Store s, JsonArray groups, String icon) {
        int id = 1, gs = 0;
        for (JsonElement ge : groups) {
            JsonObject g = ge.getAsJsonObject();
            int gid = id++;
            s.insert("menu", menu(gid, 0, 2, Store.str(g.get("name")), Store.str(g.get("code")), "", icon, ++gs));
            int ts = 0;
            if (g.has("tiles")) for (JsonElement te : g.getAsJsonArray("tiles")) {
                JsonArray t = te.getAsJsonArray();
                s.insert("menu", menu(id++, gid, 2, t.get(0).getAsString(), t.get(1).getAsString(), t.get(2).getAsString(), icon, ++ts));
            }
            if (g.has("powers")) for (JsonElement pe : g.getAsJsonArray("powers"))
                s.insert("menu", menu(id++, gid, 3, pe.getAsString(), pe.getAsString(), "", "", ++ts));
        }
    }

    private static JsonObject menu(int id, int parent, int type, String name, String code, String path, String img, int sort) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("parentId", parent);
        m.addProperty("menuId", id);
        m.addProperty("type", type);
        m.addProperty("name", name);
        m.addProperty("code", code);
        m.addProperty("path", path);
        m.addProperty("imgUrl", img);
        m.addProperty("sort", sort);
        return m;
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(byte[] raw, String contentType) {
        List<Part> parts = new ArrayList<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String b = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next;
            byte[] body = new byte[end - (headEnd + 4)];
            System.arraycopy(raw, headEnd + 4, body, 0, body.length);
            parts.add(new Part(param(head, "name"), param(head, "filename"), header(head, "content-type"), body));
            pos = next;
        }
        return parts;
    }

    private static String param(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i);\\s*" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String header(String head, String name) {
        for (String l : head.split("\r\n")) {
            int i = l.indexOf(':');
            if (i > 0 && l.substring(0, i).trim().equalsIgnoreCase(name)) return l.substring(i + 1).trim();
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
