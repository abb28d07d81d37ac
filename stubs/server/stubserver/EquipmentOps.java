/*
 * Serves equipment inspection requests through handlers that register puts into the given map
 * under op names such as eqMine or eqDo. Listing handlers read the route's collection through
 * Store: page keeps records whose taskDate falls within the requested dates, whose fields match
 * each field=value in the route arg, and whose taskExecutorId is the caller's (mine) or empty
 * (pool). Action handlers lock the Store, change the live task, plan or delay record in place and
 * return copies. A task button that succeeds sets taskStatus, with its name from STATUS, and
 * inserts a flow record into the collection named by the route plus FlowRecord.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Equipment inspection: daily, special and temporary tasks (collection {@code task}, by
 * {@code taskType} 1 / 2 / 0) and supervisory tasks ({@code supervisionTask}). A task with a
 * {@code taskExecutorId} is someone's; one without is in the pool. Buttons change
 * {@code taskStatus} (1 待开启, 2 待执行, 3 执行中, 4 待审核, 5 已完成, 6 已关闭, 7 已超期) and
 * {@code auditStatus} (0 待审批, 1 通过, 2 驳回); each action adds a flow record. The route lines
 * are in {@link Routes} (block "equipment management").
 */
final class EquipmentOps {
    private EquipmentOps() {}

    static final String[] STATUS = {"待领取", "待开启", "待执行", "执行中", "待审核", "已完成", "已关闭", "已超期", "未完成"};

    static void register(Map<String, Handler> m) {
        m.put("eqMine", c -> page(c, true));
        m.put("eqPool", c -> page(c, false));
        m.put("eqAudit", c -> { List<JsonObject> r = has(c, "auditStatus"); Collections.reverse(r); return Store.page(r, c.body); });
        m.put("eqFlow", EquipmentOps::flow);
        m.put("eqCount", EquipmentOps::count);
        m.put("eqSpaces", EquipmentOps::spaces);
        m.put("eqDo", EquipmentOps::act);
        m.put("eqPlan", EquipmentOps::plan);
        m.put("eqDelay", EquipmentOps::delay);
    }

    /**
     * A page of the route's collection: the current user's tasks (mine) or the pool's; the dates
     * {@code taskDateStart} / {@code taskDateEnd} (yyyy-MM-dd) bound the task's {@code taskDate}.
     */
    static Object page(Call c, boolean mine) {
        String me = Store.str(c.user() == null ? null : c.user().get("id"));
        Map<String, JsonElement> f = Store.flatten(c.body);
        String from = Store.str(f.get("taskDateStart")), to = Store.str(f.get("taskDateEnd"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.store().find(c.route.collection, c.body)) {
            String day = Store.str(o.get("taskDate"));
            day = day.substring(0, Math.min(10, day.length()));
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && (day.isEmpty() || day.compareTo(to) > 0)) continue;
            String ex = Store.key(o.get("taskExecutorId"));
            boolean kind = true;   // route arg "field=value": the pool of one task kind
            for (String a : c.route.arg.split(",")) if (a.contains("=")) kind &= Store.key(o.get(a.split("=")[0])).equals(a.split("=")[1]);
            if (kind && (mine ? ex.equals(me) : ex.isEmpty())) out.add(o);
        }
        return Store.page(out, c.body);
    }

    /** Records that carry the filter field (auditStatus), matching the request's filters. */
    static List<JsonObject> has(Call c, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.store().find(c.route.collection, c.body)) if (Store.has(o, field)) out.add(o);
        return out;
    }

    static Object flow(Call c) {
        List<JsonObject> out = new ArrayList<>();
        String id = c.str("id", "taskId");
        for (JsonObject o : c.store().all(c.route.collection)) if (Store.key(o.get("taskId")).equals(id)) out.add(o);
        return out;
    }

    /** myTaskTodoNumber / taskPoolTodoNumber: to-do counts per task kind. */
    static Object count(Call c) {
        boolean pool = c.path.contains("Pool");
        String me = Store.str(c.user().get("id"));
        int[] n = new int[4];
        String[] coll = {"task", "task", "task", "supervisionTask"};
        String[] type = {"1", "2", "0", ""};
        for (int i = 0; i < 4; i++)
            for (JsonObject o : c.store().all(coll[i])) {
                String ex = Store.key(o.get("taskExecutorId")), st = Store.key(o.get("taskStatus"));
                if (!type[i].isEmpty() && !type[i].equals(Store.key(o.get("taskType")))) continue;
                if (pool ? ex.isEmpty() && (st.equals("1") || st.equals("2")) : ex.equals(me) && (st.equals("2") || st.equals("3"))) n[i]++;
            }
        JsonObject o = new JsonObject();
        o.addProperty("dailyTodoNumber", n[0]);
        o.addProperty("specialTodoNumber", n[1]);
        o.addProperty("tempTodoNumber", n[2]);
        o.addProperty("supervisionTodoNumber", n[3]);
        return o;
    }

    /** getCompleteSpaceDetailList: per task asked, the spaces the server has as finished. */
    static Object spaces(Call c) {
        JsonArray out = new JsonArray();
        for (String id : Store.values(c.obj().get("taskIds"))) {
            JsonObject t = c.store().live("task", id);
            if (t == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            JsonArray done = new JsonArray();
            for (JsonElement s : arr(t, "taskSpaceList")) if ("1".equals(Store.key(s.getAsJsonObject().get("finishFlag")))) done.add(s);
            o.add("taskSpaceList", done);
            out.add(o);
        }
        return out;
    }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }

    /** A task button: the route arg names the action. */
    static Object act(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject b = c.obj();
            String id = c.str("taskId", "id");
            JsonObject t = s.live(c.route.collection, id);
            if (t == null) return Reply.fail("500", Ops.NOT_FOUND);
            JsonObject u = c.user();
            String a = c.route.arg, remark = c.str("remarkInfo");
            int st = Store.num(t.get("taskStatus"), 0);
            switch (a) {
                case "receive":
                    if (Store.has(t, "taskExecutorId")) return Reply.fail("500", "任务已被领取");
                    t.add("taskExecutorId", u.get("id")); t.add("taskExecutorName", u.get("name"));
                    if (st == 1 || st == 0) status(t, 2);
                    break;
                case "assign": case "forward":
                    if (c.str("userId").isEmpty()) return Reply.fail("500", "请选择人员");
                    t.addProperty("taskExecutorId", c.str("userId")); t.addProperty("taskExecutorName", c.str("userName"));
                    if (st == 0 || st == 1) status(t, 2);
                    break;
                case "return":
                    t.remove("taskExecutorId"); t.remove("taskExecutorName");
                    break;
                case "applyClose":
                    t.addProperty("closeApply", 1); t.addProperty("auditStatus", 0); t.addProperty("beforeAudit", st); status(t, 4);
                    break;
                case "withdraw":
                    if (st != 4) return Reply.fail("500", "任务不在审核中");
                    t.remove("auditStatus"); t.remove("closeApply"); status(t, Store.num(t.get("beforeAudit"), 3));
                    break;
                case "complete":
                    finishSpaces(t, b.has("buildSpaceId") ? Collections.singletonList(Store.key(b.get("buildSpaceId"))) : null);
                    if (st < 3) status(t, 3);
                    break;
                case "submit":
                    for (JsonElement n : arr(b, "nodeList"))
                        if (n.isJsonObject()) finishSpaces(t, Collections.singletonList(Store.key(n.getAsJsonObject().get("buildSpaceId"))));
                    for (String k : new String[]{"taskWorkSummary", "taskImgList", "causeAnalysis", "correctiveMeasure", "imgList", "submitTime"})
                        if (b.has(k)) t.add(k, b.get(k));
                    t.addProperty("auditStatus", 0); t.addProperty("beforeAudit", 3); t.addProperty("taskSubmitTime", Store.now()); status(t, 4);
                    break;
                case "audit":
                    if (st != 4) return Reply.fail("500", "任务不在审核中");
                    boolean pass = "1".equals(c.str("auditFlag"));
                    t.addProperty("auditStatus", pass ? 1 : 2);
                    t.addProperty("taskAuditName", Store.str(u.get("name")));
                    status(t, pass ? ("1".equals(Store.key(t.get("closeApply"))) ? 6 : 5) : 3);
                    break;
                default:
                    return Reply.fail("500", "stub server: no action " + a);
            }
            t.addProperty("updateTime", Store.now());
            JsonObject f = new JsonObject();
            f.addProperty("taskId", Store.key(t.get("id")));
            f.addProperty("flowInfo", Store.str(u.get("name")) + " " + a);
            f.addProperty("remarkInfo", remark);
            f.add("taskStatus", t.get("taskStatus"));
            f.add("taskStatusName", t.get("taskStatusName"));
            f.addProperty("createTime", Store.now());
            f.addProperty("submitTime", Store.now());
            f.add("creatorId", u.get("id")); f.add("creatorName", u.get("name"));
            s.insert(c.route.collection + "FlowRecord", f);
            return c.route.shape == StubServer.Shape.PAGE ? Store.page(new ArrayList<>(Collections.singletonList(t.deepCopy())), new JsonObject()) : null;
        }
    }

    static void status(JsonObject t, int st) {
        t.addProperty("taskStatus", st);
        t.addProperty("taskStatusName", STATUS[st]);
    }

    /** Marks the named spaces (all when null) finished and counts them in taskFinishNum. */
    static void finishSpaces(JsonObject t, List<String> ids) {
        int done = 0;
        for (JsonElement e : arr(t, "taskSpaceList")) {
            JsonObject sp = e.getAsJsonObject();
            if (ids == null || ids.contains(Store.key(sp.get("buildSpaceId")))) { sp.addProperty("finishFlag", 1); sp.addProperty("isPost", true); }
            if ("1".equals(Store.key(sp.get("finishFlag")))) done++;
        }
        t.addProperty("taskFinishNum", done);
    }

    /** Special plan approvals: pass (signer chosen: waits for the signature), sign, reject. */
    static Object plan(Call c) {
        Store s = c.store();
        synchronized (s) {
            List<String> ids = new ArrayList<>(Store.values(c.obj().get("ids")));
            if (ids.isEmpty()) ids.add(c.str("id"));
            JsonObject last = null;
            for (String id : ids) {
                JsonObject p = s.live(c.route.collection, id);
                if (p == null) return Reply.fail("500", Ops.NOT_FOUND);
                boolean toSign = "pass".equals(c.route.arg) && "1".equals(c.str("sign"));
                p.addProperty("planStatus", "reject".equals(c.route.arg) ? 6 : toSign ? 5 : 1);
                p.addProperty("statusText", "reject".equals(c.route.arg) ? "驳回" : toSign ? "待审批" : "通过");
                p.addProperty("auditButton", false);
                p.addProperty("signButton", toSign);
                JsonObject r = new JsonObject();
                r.addProperty("operateName", "reject".equals(c.route.arg) ? "驳回" : "sign".equals(c.route.arg) ? "签字" : "通过");
                r.addProperty("operateTime", Store.now());
                r.add("operatorName", c.user().get("name"));
                r.addProperty("rejectOpinion", c.str("rejectOpinion", "signOpinion"));
                JsonArray rec = arr(p, "auditRecordList");
                rec.add(r);
                p.add("auditRecordList", rec);
                last = p;
            }
            return last == null ? null : last.deepCopy();
        }
    }

    /** Delay applications: apply (record waiting, auditStatus 10), audit (auditType 11 pass, else 12 reject), withdraw. */
    static Object delay(Call c) {
        Store s = c.store();
        synchronized (s) {
            if ("apply".equals(c.route.arg)) {
                JsonObject t = s.live("task", c.str("taskId"));
                if (t == null) return Reply.fail("500", Ops.NOT_FOUND);
                if (c.str("delayReason").isEmpty()) return Reply.fail("500", "请输入延期原因");
                JsonObject d = t.deepCopy();
                d.remove("id"); d.remove("taskSpaceList"); d.remove("standardList");
                d.add("taskId", t.get("id"));
                for (String k : new String[]{"auditorId", "auditorName", "delayDays", "delayReason"}) d.add(k, c.obj().get(k));
                d.addProperty("auditStatus", 10);
                s.insert("taskDelay", d);
                t.addProperty("delayButtonFlag", 0);
                t.addProperty("withdrawDelayButtonFlag", 1);
                return null;
            }
            if ("withdraw".equals(c.route.arg)) {
                String tid = c.str("taskId", "id");
                for (JsonObject d : new ArrayList<>(s.coll("taskDelay").values()))
                    if (Store.key(d.get("taskId")).equals(tid) && "10".equals(Store.key(d.get("auditStatus")))) s.remove("taskDelay", d.get("id"));
                JsonObject t = s.live("task", tid);
                if (t != null) { t.addProperty("delayButtonFlag", 1); t.addProperty("withdrawDelayButtonFlag", 0); }
                return null;
            }
            JsonObject d = s.live("taskDelay", c.str("taskId", "id"));
            if (d == null) return Reply.fail("500", Ops.NOT_FOUND);
            boolean pass = "11".equals(c.str("auditType"));
            d.addProperty("auditStatus", pass ? 11 : 12);
            JsonObject t = s.live("task", d.get("taskId"));
            if (t != null) { t.addProperty("delayButtonFlag", pass ? 0 : 1); t.addProperty("withdrawDelayButtonFlag", 0); }
            return null;
        }
    }
}
