package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Work-order actions the generic {@code action} op cannot express: co-workers called into an order
 * (the handler stays, the co-workers are listed in {@code coordinationUserIds}/{@code …Names}),
 * an order taken by the caller (the caller becomes its handler), and the price of the services and
 * materials picked for a paid order (unit price × quantity of each line, summed), and the users the
 * staff pickers list, and a delay application kept for its approvers; a reported order's submitter and
 * project, a dispatched handler's phone, the finish detail of a finished order, and the staff ranked by the
 * hours of the orders they finished.
 */
final class WorkOrderFlow {
    private WorkOrderFlow() {}

    static void register() {
        StubServer.op("woCoordinate", WorkOrderFlow::coordinate);
        StubServer.op("woTake", WorkOrderFlow::take);
        StubServer.op("woPrice", WorkOrderFlow::price);
        StubServer.op("woUsers", WorkOrderFlow::users);
        StubServer.op("woOvertime", WorkOrderFlow::overtime);
        StubServer.op("woReport", WorkOrderFlow::report);
        StubServer.op("woDispatch", WorkOrderFlow::dispatch);
        StubServer.op("woStaffRank", WorkOrderFlow::staffRank);
        StubServer.op("woFinish", WorkOrderFlow::finish);
    }

    /** The generic action on the order, then the application is kept for the approvers' list ({@code repairOrderOvertime}, status 1). */
    static Object overtime(Call c) throws Exception {
        Store s = c.store();
        synchronized (s) {
            Object r = StubServer.delegate("action", c);
            if (!(r instanceof JsonObject)) return r;
            JsonObject order = (JsonObject) r, rec = c.obj().deepCopy(), vo = new JsonObject(), u = c.user();
            rec.add("repairOrderId", order.get("id"));
            rec.addProperty("status", 1);
            rec.addProperty("createTime", Store.now());
            rec.add("projectId", order.get("projectId"));
            if (u != null) { rec.add("creatorId", u.get("id")); rec.add("creatorName", u.get("name")); }
            for (String k : new String[]{"id", "info", "status", "latestFinishTime", "expireFlag"}) if (order.has(k)) vo.add(k, order.get(k));
            rec.add("repairOrderVo", vo);
            s.insert("repairOrderOvertime", rec);
            return r;
        }
    }

    /** {@code {id, handlerId: "a,b", message}}: adds the co-workers, keeps the handler, applies the route's assignments. */
    static Object coordinate(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject rec = s.live(c.route.collection, c.obj().get("id"));
            if (rec == null) return Reply.fail("500", Ops.NOT_FOUND);
            JsonArray ids = rec.has("coordinationUserIds") ? rec.getAsJsonArray("coordinationUserIds") : new JsonArray();
            JsonArray names = rec.has("coordinationUserNames") ? rec.getAsJsonArray("coordinationUserNames") : new JsonArray();
            for (String id : Store.values(c.obj().get("handlerId"))) {
                JsonObject u = s.live("user", id);
                if (u == null) return Reply.fail("500", "用户不存在");
                boolean known = false;
                for (JsonElement e : ids) known |= Store.key(e).equals(id);
                if (!known) { ids.add(id); names.add(u.get("name")); }
            }
            rec.add("coordinationUserIds", ids);
            rec.add("coordinationUserNames", names);
            if (c.obj().has("message")) rec.add("message", c.obj().get("message"));
            rec.addProperty("updateTime", Store.now());
            Ops.assign(rec, c.route.arg);
            return rec.deepCopy();
        }
    }

    /** The generic action, then the caller becomes the order's handler. */
    static Object take(Call c) throws Exception {
        return afterAction(c, (s, rec) -> {
            JsonObject u = c.user();
            if (u == null) return;
            rec.add("handlerId", u.get("id"));
            rec.add("handlerName", u.get("name"));
            rec.add("handlerPhone", u.get("mobilePhone"));
        });
    }

    /** The generic create, then the caller is the submitter, the building reported for gives the project, a handler named gets his phone. */
    static Object report(Call c) throws Exception {
        Store s = c.store();
        synchronized (s) {
            Object r = StubServer.delegate("create", c);
            if (!(r instanceof JsonObject)) return r;
            JsonObject rec = s.live(c.route.collection, ((JsonObject) r).get("id")), u = c.user(), b = s.live("build", rec.get("buildId"));
            if (u != null) { rec.add("submitterId", u.get("id")); rec.add("submitterName", u.get("name")); rec.add("submitterPhone", u.get("mobilePhone")); }
            if (b != null) { rec.add("projectId", b.get("projectId")); rec.add("projectName", b.get("projectName")); }
            rec.add("submitTime", rec.get("createTime"));
            handlerPhone(s, rec);
            return rec.deepCopy();
        }
    }

    /** The generic action, then the phone of the handler it names (the action fills only his name). */
    static Object dispatch(Call c) throws Exception {
        return afterAction(c, WorkOrderFlow::handlerPhone);
    }

    /** The generic action, then the {@code detail} sent (hours, repair types, goods) is the order's {@code finishDetail}. */
    static Object finish(Call c) throws Exception {
        return afterAction(c, (s, rec) -> { if (c.obj().has("detail")) rec.add("finishDetail", c.obj().get("detail")); });
    }

    /** The generic action; then {@code then} changes the record it acted on, and a copy of that record is the answer. */
    private static Object afterAction(Call c, BiConsumer<Store, JsonObject> then) throws Exception {
        Store s = c.store();
        synchronized (s) {
            Object r = StubServer.delegate("action", c);
            if (!(r instanceof JsonObject)) return r;
            JsonObject rec = s.live(c.route.collection, ((JsonObject) r).get("id"));
            then.accept(s, rec);
            return rec.deepCopy();
        }
    }

    private static void handlerPhone(Store s, JsonObject rec) {
        JsonObject h = s.live("user", rec.get("handlerId"));
        if (h != null) rec.add("handlerPhone", h.get("mobilePhone"));
    }

    /**
     * 员工排行: the handlers of the orders finished (status 7, 8, 11, 12; at {@code finishTime}, else their last
     * update) since the start of {@code timeRange} (1 today, 2 this week from Monday, else this month) in
     * {@code projectIds} (all projects when none), ranked by the sum of the orders' {@code finishDetail.actualHour};
     * {@code outputPeopleNumber} above 0 keeps that many.
     */
    static Object staffRank(Call c) {
        Store s = c.store();
        LocalDate today = LocalDate.now();
        String range = c.str("timeRange"), from = ("1".equals(range) ? today : "2".equals(range) ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1)).toString();
        List<String> projects = Store.values(c.obj().get("projectIds"));
        projects.removeIf(String::isEmpty);
        Map<String, Double> hours = new LinkedHashMap<>();
        for (JsonObject o : s.all(c.route.collection)) {
            String done = Store.str(o.get("finishTime")).isEmpty() ? Store.str(o.get("updateTime")) : Store.str(o.get("finishTime"));
            if (Arrays.asList("7", "8", "11", "12").contains(Store.key(o.get("status"))) && done.compareTo(from) >= 0 && s.live("user", o.get("handlerId")) != null
                    && (projects.isEmpty() || projects.contains(Store.key(o.get("projectId")))))
                hours.merge(Store.key(o.get("handlerId")), o.get("finishDetail") instanceof JsonObject ? num(o.getAsJsonObject("finishDetail").get("actualHour")) : 0, Double::sum);
        }
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(hours.entrySet());
        ranked.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        int max = Store.num(c.obj().get("outputPeopleNumber"), 0);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Double> e : ranked.subList(0, max > 0 ? Math.min(max, ranked.size()) : ranked.size())) {
            JsonObject u = s.get("user", e.getKey()), r = new JsonObject();
            r.addProperty("rank", out.size() + 1);
            r.add("staffName", u.get("name"));
            r.addProperty("headImgUrl", Store.str(u.get("avatar")));
            r.addProperty("userId", e.getKey());
            r.addProperty("workHour", Store.key(e.getValue()));
            out.add(r);
        }
        return out;
    }

    /** {@code payServiceInfoList} (unitPrice × quantity) and {@code payMaterialConfigList} (price × quantity), each line with its totalPrice, and the two sums. */
    static Object price(Call c) {
        JsonObject b = c.obj(), o = new JsonObject();
        o.addProperty("totalServicePrice", lines(b, "payServiceInfoList", "unitPrice", o));
        o.addProperty("totalMaterialPrice", lines(b, "payMaterialConfigList", "price", o));
        o.add("projectId", b.get("projectId"));
        o.add("customerOwnedMaterial", b.get("customerOwnedMaterial"));
        return o;
    }

    private static double lines(JsonObject b, String key, String unit, JsonObject out) {
        JsonArray list = b.has(key) && b.get(key).isJsonArray() ? b.getAsJsonArray(key).deepCopy() : new JsonArray();
        double sum = 0;
        for (JsonElement e : list) {
            JsonObject l = e.getAsJsonObject();
            double t = num(l.get(unit)) * num(l.get("quantity"));
            l.addProperty("totalPrice", t);
            sum += t;
        }
        out.add(key, list);
        return sum;
    }

    private static double num(JsonElement e) {
        try { return Double.parseDouble(Store.str(e)); } catch (NumberFormatException x) { return 0; }
    }

    /**
     * The users a staff picker lists: those matching the filters, less {@code filterUserIds} and, with
     * {@code filterMe} 1, the caller. Answered without a message: the pickers take any message as an error.
     */
    static Object users(Call c) {
        List<String> skip = Store.values(c.obj().get("filterUserIds"));
        JsonObject me = c.user();
        if ("1".equals(c.str("filterMe")) && me != null) skip.add(Store.key(me.get("id")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : Ops.find(c)) if (!skip.contains(Store.key(u.get("id")))) out.add(u);
        return Reply.ok(out, null);
    }
}
