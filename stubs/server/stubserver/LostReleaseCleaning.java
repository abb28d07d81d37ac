package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lost and found ({@code app/css/cssLostProperty}), release slips ({@code app/css/cssRelease}) and
 * xiao xing cleaning orders ({@code app/wos/cleanOrder}): their route lines, replacing the generic
 * ones of {@link Routes}, and the operations that move a record from status to status as the
 * screens' buttons expect, with who did it and when.
 * <ul>
 * <li>Lost property: itemStatus 1 待认领 → 2 已认领 (receiveProperty) or 3 已下架 (removeProperty).
 *   The app sends photos as imgUrl / thumbImgUrl and reads them back as pickUp… (publish, edit) or
 *   receive… (claim) image urls.</li>
 * <li>Release slips: releaseStatus 1 待审核 → 2 待放行 or 4 审核不通过; 2 → 3 已放行 or 5 不予放行
 *   (auditApplicantion; its info is the auditor's or the releaser's note).</li>
 * <li>Cleaning orders: status 1 待支付, 2 待确认 → 3 待检查 (confirm, with the cleaners) or 9 已退单
 *   (quitOrder); 3 → 4 待完成 (check); 4 → 5 待评价 (complete); 6 已评价 with a bad rating → 3 (again).
 *   Each step adds a record to the order's process timeline.</li>
 * <li>List searches {@code aOrBOrCLikes}: a record matches when any of the named fields contains the text.</li>
 * </ul>
 */
final class LostReleaseCleaning {
    private LostReleaseCleaning() {}

    static void register() {
        // ---- lost and found
        StubServer.route("app/css/cssLostProperty/pageWithImg PAGE orLikePage cssLostProperty");
        StubServer.route("app/css/cssLostProperty/saveLostProperty ANY lostCreate cssLostProperty itemStatus=1,itemStatusName=待认领,delFlag=0");
        StubServer.route("app/css/cssLostProperty/updateProperty ANY lostUpdate cssLostProperty");
        StubServer.route("app/css/cssLostProperty/receiveProperty ANY lostReceive cssLostProperty itemStatus=2,itemStatusName=已认领");
        StubServer.route("app/css/cssLostProperty/removeProperty ANY lostRemove cssLostProperty itemStatus=3,itemStatusName=已下架");
        StubServer.op("lostCreate", c -> { rename(c.obj(), "pickUp"); return StubServer.delegate("create", c); });
        StubServer.op("lostUpdate", c -> { rename(c.obj(), "pickUp"); return StubServer.delegate("update", c); });
        StubServer.op("lostReceive", c -> {
            Reply no = expect(c, "itemStatus", "该物品不是待认领状态", "1");
            if (no != null) return no;
            rename(c.obj(), "receive");
            by(c, "handler", null);
            return StubServer.delegate("action", c);
        });
        StubServer.op("lostRemove", c -> {
            Reply no = expect(c, "itemStatus", "该物品不是待认领状态", "1");
            if (no != null) return no;
            by(c, "remover", "removerTime");
            return StubServer.delegate("action", c);
        });

        // ---- release slips
        StubServer.route("app/css/cssRelease/appList PAGE orLikePage cssRelease");
        StubServer.op("releaseAudit", LostReleaseCleaning::releaseAudit);
        StubServer.route("app/css/cssRelease/auditApplicantion ANY releaseAudit cssRelease");

        // ---- xiao xing cleaning orders
        StubServer.route("app/wos/cleanOrder/confirm ANY cleanStep cleanOrder 2>3 已确认");
        StubServer.route("app/wos/cleanOrder/quitOrder ANY cleanStep cleanOrder 2>9 已退单");
        StubServer.route("app/wos/cleanOrder/check ANY cleanStep cleanOrder 3>4 已检查");
        StubServer.route("app/wos/cleanOrder/complete ANY cleanStep cleanOrder 4>5 已完成");
        StubServer.route("app/wos/cleanOrder/again ANY cleanStep cleanOrder 6>3 重做");
        StubServer.op("cleanStep", LostReleaseCleaning::cleanStep);

        StubServer.op("orLikePage", LostReleaseCleaning::orLikePage);
    }

    static final String[] RELEASE_STATUS = {"", "待审核", "待放行", "已放行", "审核不通过", "不予放行"};
    static final String[] CLEAN_STATUS = {"", "待支付", "待确认", "待检查", "待完成", "待评价", "已评价", "", "已取消", "已退单"};

    /** imgUrl / thumbImgUrl of the body under the names the record is read with ({prefix}ImgUrls, {prefix}ThumbImgUrls). */
    static void rename(JsonObject body, String prefix) {
        if (body.has("imgUrl")) body.add(prefix + "ImgUrls", body.remove("imgUrl"));
        if (body.has("thumbImgUrl")) body.add(prefix + "ThumbImgUrls", body.remove("thumbImgUrl"));
    }

    /** Puts the acting user into the body as {role}Id / {role}Name / {role}Phone (and the time under timeKey). */
    static void by(Call c, String role, String timeKey) {
        JsonObject u = c.user(), b = c.obj();
        if (u != null) {
            b.add(role + "Id", u.get("id"));
            b.add(role + "Name", u.get("name"));
            b.add(role + "Phone", u.get("mobilePhone"));
        }
        if (timeKey != null) b.addProperty(timeKey, Store.now());
    }

    /** The record the call names, or a failure reply when it is missing or its field is not one of the values. */
    static Reply expect(Call c, String field, String message, String... values) {
        List<JsonObject> t = Ops.targets(c.store(), c.route.collection, c.obj());
        if (t.isEmpty()) return Reply.fail("500", Ops.NOT_FOUND);
        String v = Store.key(t.get(0).get(field));
        for (String ok : values) if (ok.equals(v)) return null;
        return Reply.fail("500", message);
    }

    /** Audit (2 / 4, from 1) or release (3 / 5, from 2) of a slip; info is the auditor's or releaser's note. */
    static Object releaseAudit(Call c) throws Exception {
        JsonObject b = c.obj();
        int to = Store.num(b.get("releaseStatus"), 0);
        if (to < 2 || to > 5) return Reply.fail("500", "放行状态不正确");
        boolean audit = to == 2 || to == 4;
        Reply no = expect(c, "releaseStatus", "当前状态不可操作", audit ? "1" : "2");
        if (no != null) return no;
        String role = audit ? "auditor" : "releaser";
        if (b.has("info")) b.add(role + "Info", b.remove("info"));
        by(c, role, role + "Time");
        b.addProperty("releaseStatusName", RELEASE_STATUS[to]);
        return StubServer.delegate("action", c);
    }

    /**
     * One step of a cleaning order, route arg {@code from>to memo}: checks the status (and for redo
     * the bad rating), sets the cleaners sent as {@code users}, the new status and its name, and adds
     * the step to the order's records with the message and photos sent.
     */
    static Object cleanStep(Call c) {
        Store s = c.store();
        synchronized (s) {
            String[] a = c.route.arg.split("[> ]");
            int from = Integer.parseInt(a[0]), to = Integer.parseInt(a[1]);
            List<JsonObject> t = Ops.targets(s, c.route.collection, c.obj());
            if (t.isEmpty()) return Reply.fail("500", Ops.NOT_FOUND);
            JsonObject o = t.get(0), b = c.obj();
            if (Store.num(o.get("status"), 0) != from || from == 6 && Store.num(o.get("reviewOverallRating"), 0) != 1)
                return Reply.fail("500", "当前订单状态不可操作");
            if (b.has("users") && b.get("users").isJsonArray()) {
                List<String> ids = new ArrayList<>(), names = new ArrayList<>(), phones = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    ids.add(Store.key(u.get("id")));
                    names.add(Store.str(u.get("name")));
                    phones.add(Store.str(u.get("mobilePhone")));
                }
                if (ids.isEmpty()) return Reply.fail("500", "请添加工作人员");
                o.addProperty("handlerIds", String.join(",", ids));
                o.addProperty("handlerNames", String.join(",", names));
                o.addProperty("handlerPhones", String.join(",", phones));
            }
            o.addProperty("status", to);
            o.addProperty("statusName", CLEAN_STATUS[to]);
            o.addProperty("updateTime", Store.now());
            if (to == 3) o.addProperty("reviewOverallRating", 0);
            JsonObject r = new JsonObject(), u = c.user();
            r.addProperty("id", s.newId());
            r.addProperty("cleanOrderStatus", String.valueOf(to));
            r.add("cleanOrderId", o.get("id"));
            r.addProperty("memo", a[2]);
            r.addProperty("info", Store.str(b.get("message")));
            r.addProperty("imgUrl", Store.str(b.get("imgUrl")));
            r.addProperty("thumbImgUrl", Store.str(b.get("thumbImgUrl")));
            r.addProperty("createTime", Store.now());
            if (u != null) { r.add("creatorId", u.get("id")); r.add("creatorName", u.get("name")); }
            if (!o.has("records") || !o.get("records").isJsonArray()) o.add("records", new JsonArray());
            o.getAsJsonArray("records").add(r);
            return o.deepCopy();
        }
    }

    /** A page of the route's collection, newest first, where keys {@code aOrBLikes} match when any field a, b contains the text. */
    static Object orLikePage(Call c) {
        Map<String, JsonElement> f = Store.flatten(c.body);
        List<String[]> likes = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : f.entrySet())
            if (e.getKey().matches("\\w+Or\\w+Likes?") && !Store.str(e.getValue()).isEmpty()) {
                likes.add(e.getKey().replaceAll("Likes?$", "").split("Or"));
                texts.add(Store.str(e.getValue()));
            }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.store().find(c.route.collection, c.body)) {
            boolean ok = true;
            for (int i = 0; i < likes.size() && ok; i++) {
                ok = false;
                for (String k : likes.get(i)) {
                    String field = Character.toLowerCase(k.charAt(0)) + k.substring(1);
                    if (Store.str(o.get(field)).contains(texts.get(i))) ok = true;
                }
            }
            if (ok) out.add(o);
        }
        Collections.reverse(out);
        return Store.page(out, c.body);
    }
}
