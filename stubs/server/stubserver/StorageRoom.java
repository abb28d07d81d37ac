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
 * Storage room (com.evlevia.module_storage_room): the server side of its paths.
 * <ul>
 * <li>Stock lives in {@code goodWarehouse} (goods x warehouse, {@code currentQuantity}); goods info in
 *   {@code good}; what a user holds in {@code toolBox} (per user, goods and warehouse).</li>
 * <li>Forms: {@code receive} (apply 1 暂存 / 2 待审核 / 3 待领取 / 4 已驳回 / 5 已完成), {@code enterStock}
 *   and {@code leaveStock} (1 暂存 / 2 待审核 / 3 已入库·已出库 / 4 未通过), each with its
 *   {@code detailList}; consumption records in {@code toolBoxFlow}.</li>
 * <li>Stock moves when it would in a store: an approved stock-in adds to {@code goodWarehouse}, an
 *   approved stock-out takes from it, a confirmed apply moves goods from the warehouse into the
 *   applicant's {@code toolBox}, consuming against a work order takes them out of it.</li>
 * <li>Searches: compound keys ({@code goodInfoNameOrDocNoOrCreatorNameLikes}, {@code nameOrBarCode},
 *   {@code docNoOrCreatorNameEqs}) look in the named fields and in the goods of {@code detailList};
 *   {@code xxxStart}/{@code xxxEnd} bound field {@code xxx}; a category id matches its sub-categories.</li>
 * </ul>
 */
final class StorageRoom {
    private StorageRoom() {}

    static final String[] RECEIVE = {"", "暂存", "待审核", "待领取", "已驳回", "已完成"};
    static final String[] ENTER = {"", "暂存", "待审核", "已入库", "未通过"};
    static final String[] LEAVE = {"", "暂存", "待审核", "已出库", "未通过"};

    static void register() {
        on("app/wms/receive/getPage", c -> page(c, "receive", null));
        on("app/wms/enterStock/getPage", c -> page(c, "enterStock", null));
        on("app/wms/leaveStock/getPage", c -> page(c, "leaveStock", null));
        on("app/wms/toolBox/getToolBoxFlowPage", c -> page(c, "toolBoxFlow", null));
        on("app/wms/toolBox/getUsePage", c -> Store.page(newest(find(c, held(c), null)), c.body));
        on("app/wms/toolBox/getUserList", c -> find(c, held(c), null));
        on("app/wms/good/getGoodWarehousePageListData", c -> Store.page(newest(find(c, stockRows(c.store()), null)), c.body));
        on("app/wms/good/getGoodWarehouseListData", c -> find(c, stockRows(c.store()), null));
        on("app/wms/good/getGoodInfoPageListData", c -> page(c, "good", null));
        on("app/wms/good/getGoodInfoListData", c -> find(c, c.store().all("good"), null));
        on("app/wos/payMaterialConfig/page", c -> page(c, "payMaterialConfig", null));
        on("app/wms/good/findByGoodInfo", StorageRoom::findGoods);
        on("app/wms/good/saveGoodInfo", StorageRoom::saveGood);
        on("app/wms/receive/submit", c -> saveSheet(c, "receive", c.obj(), 2, "LL"));
        on("app/wms/receive/saveTemp", c -> saveSheet(c, "receive", c.obj(), 1, "LL"));
        on("app/wms/enterStock/saveStockSheet", c -> saveStock(c, "enterStock", "enterStockSheetDetails", "enterStockType", "RK"));
        on("app/wms/leaveStock/saveLeaveStockSheet", c -> saveStock(c, "leaveStock", "leaveStockSheetDetails", "leaveStockType", "CK"));
        on("app/wms/receive/recall", c -> status(c, "receive", 1, false));
        on("app/wms/receive/reject", c -> status(c, "receive", 4, true));
        on("app/wms/receive/approval", c -> status(c, "receive", 3, true));
        on("app/wms/receive/confirm", StorageRoom::confirmReceive);
        on("app/wms/enterStock/backOff", c -> status(c, "enterStock", 1, false));
        on("app/wms/leaveStock/backOff", c -> status(c, "leaveStock", 1, false));
        on("app/wms/approval/summaryApproval", StorageRoom::summaryApproval);
        on("app/wms/toolBox/useMaterials", StorageRoom::useMaterials);
    }

    private static void on(String path, Handler h) { StubServer.on(path, h); }

    // ---------------------------------------------------------------- queries

    /** Records of a collection passing the call's filters, newest first, as a page. */
    static Object page(Call c, String coll, JsonObject more) {
        return Store.page(newest(find(c, c.store().all(coll), more)), c.body);
    }

    static List<JsonObject> newest(List<JsonObject> r) { Collections.reverse(r); return r; }

    /** The current user's held goods: tool-box rows with a quantity left. */
    static List<JsonObject> held(Call c) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = c.user();
        for (JsonObject t : c.store().all("toolBox"))
            if (num(t.get("quantity")) > 0 && (u == null || Store.key(t.get("userId")).equals(Store.key(u.get("id"))))) out.add(t);
        return out;
    }

    static List<JsonObject> find(Call c, List<JsonObject> recs, JsonObject more) {
        Map<String, JsonElement> f = Store.flatten(c.body);
        if (more != null) for (Map.Entry<String, JsonElement> e : more.entrySet()) f.put(e.getKey(), e.getValue());
        JsonObject plain = new JsonObject();
        List<Map.Entry<String, JsonElement>> own = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : f.entrySet()) {
            if (own(e.getKey())) own.add(e); else plain.add(e.getKey(), e.getValue());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recs) {
            if (!Store.matches(r, plain)) continue;
            boolean ok = true;
            for (Map.Entry<String, JsonElement> e : own) ok &= ownMatch(r, e.getKey(), e.getValue());
            if (ok) out.add(r);
        }
        return out;
    }

    /** Filter keys this part reads itself instead of the store's generic rule. */
    static boolean own(String k) {
        return k.matches("[a-z]\\w*Or[A-Z]\\w*") || k.matches("\\w+(Start|End)") || k.equals("isShowSaveData")
                || k.matches("categoryId|categoryDetailId|warehouseIds?") || k.equals("searchKey");
    }

    static boolean ownMatch(JsonObject r, String k, JsonElement v) {
        List<String> want = Store.values(v);
        if (want.isEmpty()) return true;
        String w = want.get(0);
        if (k.matches("\\w+(Start|End)")) {
            String field = k.replaceAll("(Start|End)$", ""), have = Store.str(r.get(field));
            if (have.isEmpty()) return true;
            return k.endsWith("Start") ? have.compareTo(w) >= 0 : have.compareTo(w) <= 0;
        }
        if (k.equals("isShowSaveData")) return !"0".equals(w) || !"1".equals(Store.key(r.get("status")));
        if (k.matches("categoryId|categoryDetailId")) {
            if (!Store.has(r, "categoryId") && !Store.has(r, "categoryDetailId")) return true;
            return w.equals(Store.key(r.get("categoryId"))) || w.equals(Store.key(r.get("categoryDetailId")));
        }
        if (k.startsWith("warehouseId")) {
            if (Store.has(r, "warehouseId")) return want.contains(Store.key(r.get("warehouseId")));
            for (JsonObject d : details(r)) if (want.contains(Store.key(d.get("warehouseId")))) return true;
            return details(r).isEmpty();
        }
        // compound search: fooOrBarLikes / fooOrBarEqs / fooOrBar, in the record and its goods
        boolean eq = k.endsWith("Eqs");
        String[] fields = k.replaceAll("(Likes|Like|Eqs)$", "").split("Or");
        List<JsonObject> objs = new ArrayList<>(details(r));
        objs.add(0, r);
        for (JsonObject o : objs)
            for (String fl : fields) {
                String name = Character.toLowerCase(fl.charAt(0)) + fl.substring(1);
                for (String n : name.equals("barcode") || name.equals("barCode") ? new String[]{"barcode", "barCode"} : new String[]{name}) {
                    String have = Store.str(o.get(n));
                    if (eq ? have.equals(w) : have.contains(w)) return true;
                }
                if (name.equals("goodInfoName") && Store.str(o.get("name")).contains(w) && !eq) return true;
            }
        return false;
    }

    static List<JsonObject> details(JsonObject r) {
        List<JsonObject> out = new ArrayList<>();
        if (r.has("detailList") && r.get("detailList").isJsonArray())
            for (JsonElement e : r.getAsJsonArray("detailList")) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** Stock rows as the app's Goods: the goods info with the row's warehouse, stock and ids. */
    static List<JsonObject> stockRows(Store s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : s.all("goodWarehouse")) {
            JsonObject g = s.get("good", w.get("goodInfoId"));
            if (g == null) continue;
            for (Map.Entry<String, JsonElement> e : w.entrySet()) g.add(e.getKey(), e.getValue());
            out.add(g);
        }
        return out;
    }

    /** Goods by barcode or code (id), with its stock rows: goodWarehouses (and goodWarehouse, the first). */
    static Object findGoods(Call c) {
        Store s = c.store();
        String code = c.str("barcode", "code");
        JsonObject g = null;
        for (JsonObject o : s.all("good"))
            if (code.equals(Store.str(o.get("barcode"))) || code.equals(Store.key(o.get("id"))) || code.equals(Store.str(o.get("code")))) { g = o; break; }
        if (g == null) return Reply.fail("500", "未找到该物料");
        String wh = c.str("warehouseId");
        JsonArray rows = new JsonArray();
        for (JsonObject w : s.all("goodWarehouse"))
            if (Store.key(w.get("goodInfoId")).equals(Store.key(g.get("id"))) && (wh.isEmpty() || wh.equals(Store.key(w.get("warehouseId"))))) rows.add(w);
        g.add("goodWarehouses", rows);
        if (rows.size() > 0) g.add("goodWarehouse", rows.get(0));
        return g;
    }

    // ---------------------------------------------------------------- writes

    static Object saveGood(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject g = c.obj().deepCopy();
            if (Store.str(g.get("name")).isEmpty()) return Reply.fail("500", "请输入商品名称");
            String code = String.format("G%04d", s.coll("good").size() + 1);
            g.addProperty("code", code);
            g.addProperty("goodInfoCode", code);
            g.add("goodInfoName", g.get("name"));
            g.add("goodsName", g.get("name"));
            if (!Store.has(g, "brandName") && Store.has(g, "brand")) g.add("brandName", g.get("brand"));
            g.add("categoryId", g.get("categoryDetailId"));
            for (JsonObject top : s.all("goodsCategory"))
                if (top.has("sonList") && top.get("sonList").isJsonArray())
                    for (JsonElement son : top.getAsJsonArray("sonList"))
                        if (Store.key(son.getAsJsonObject().get("id")).equals(Store.key(g.get("categoryDetailId")))) g.add("categoryId", top.get("id"));
            g.addProperty("isEnable", 1);
            g.addProperty("createTime", Store.now());
            JsonObject rec = s.insert("good", g);
            rec.add("goodInfoId", rec.get("id"));
            return rec.deepCopy();
        }
    }

    /** Creates or changes an apply / stock form: status, its number, names and the user's phone. */
    static Object saveSheet(Call c, String coll, JsonObject body, int status, String prefix) {
        Store s = c.store();
        synchronized (s) {
            JsonObject u = c.user();
            JsonObject rec = Store.has(body, "id") ? s.live(coll, body.get("id")) : null;
            if (Store.has(body, "id") && rec == null) return Reply.fail("500", Ops.NOT_FOUND);
            if (details(body).isEmpty()) return Reply.fail("500", "请选择物料");
            if (rec == null) {
                rec = s.insert(coll, new JsonObject());
                rec.addProperty("docNo", prefix + Store.now().replaceAll("\\D", "").substring(0, 8) + rec.get("id").getAsString());
                rec.addProperty("createTime", Store.now());
                rec.addProperty("docDate", Store.now());
                if (u != null) {
                    rec.add("creatorId", u.get("id"));
                    rec.add("creatorName", u.get("name"));
                    rec.add("mobilePhone", u.get("mobilePhone"));
                    rec.add("creatorMobile", u.get("mobilePhone"));
                }
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (!e.getKey().matches("id|opeType") && !e.getValue().isJsonNull()) rec.add(e.getKey(), e.getValue().deepCopy());
            rec.addProperty("id", rec.get("id").getAsString());
            JsonObject wh = s.live("warehouse", rec.get("warehouseId"));
            if (wh != null) { rec.addProperty("warehouseId", Store.key(wh.get("id"))); rec.add("warehouseName", wh.get("name")); }
            rec.addProperty("updateTime", Store.now());
            setStatus(coll, rec, status);
            return rec.deepCopy();
        }
    }

    /** Stock-in / stock-out form: opeType 1 keeps it as a draft, 2 submits it; type names from the dictionary. */
    static Object saveStock(Call c, String coll, String detailKey, String dict, String prefix) {
        JsonObject body = c.obj().deepCopy();
        if (body.has(detailKey)) body.add("detailList", body.remove(detailKey));
        if (!Store.has(body, "type")) return Reply.fail("500", "请选择类型");
        for (JsonObject d : c.store().all("baseDict"))
            if (dict.equals(Store.str(d.get("dictTypeCode"))) && Store.key(d.get("value")).equals(Store.key(body.get("type"))))
                body.add("typeName", d.get("name"));
        return saveSheet(c, coll, body, "1".equals(c.str("opeType")) ? 1 : 2, prefix);
    }

    static void setStatus(String coll, JsonObject rec, int status) {
        String[] names = coll.equals("receive") ? RECEIVE : coll.equals("enterStock") ? ENTER : LEAVE;
        rec.addProperty("status", status);
        rec.addProperty("statusName", names[status]);
    }

    /** A status button: the record's new status, and for approve / reject the approver and the note. */
    static Object status(Call c, String coll, int status, boolean approve) {
        Store s = c.store();
        synchronized (s) {
            JsonObject rec = s.live(coll, c.obj().get("id"));
            if (rec == null) return Reply.fail("500", Ops.NOT_FOUND);
            if (approve && !"2".equals(Store.key(rec.get("status")))) return Reply.fail("500", "该申请不是待审核状态");
            if (status == 1 && "3".equals(Store.key(rec.get("status")))) return Reply.fail("500", "已审核的申请不能撤回");
            if (approve) {
                JsonObject u = c.user();
                rec.addProperty("approveInfo", c.str("info"));
                rec.addProperty("approveTime", Store.now());
                if (u != null) { rec.add("approvePersonId", u.get("id")); rec.add("approvePersonName", u.get("name")); }
            }
            setStatus(coll, rec, status);
            return null;
        }
    }

    /** 确认领料: the approved goods leave the warehouse and go into the applicant's tool box. */
    static Object confirmReceive(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject rec = s.live("receive", c.obj().get("id"));
            if (rec == null) return Reply.fail("500", Ops.NOT_FOUND);
            if (!"3".equals(Store.key(rec.get("status")))) return Reply.fail("500", "该申请不是待领取状态");
            for (JsonObject d : details(rec)) {
                String wh = Store.has(d, "warehouseId") && !"0".equals(Store.key(d.get("warehouseId"))) ? Store.key(d.get("warehouseId")) : Store.key(rec.get("warehouseId"));
                move(s, d, wh, -num(d.get("quantity")));
                JsonObject box = null;
                for (JsonObject t : s.coll("toolBox").values())
                    if (same(t, d) && Store.key(t.get("warehouseId")).equals(wh) && Store.key(t.get("userId")).equals(Store.key(rec.get("creatorId")))) box = t;
                if (box == null) {
                    box = s.insert("toolBox", goodsLine(s, d, wh));
                    box.add("userId", rec.get("creatorId"));
                    box.add("type", rec.get("type"));
                    box.addProperty("quantity", 0);
                }
                box.addProperty("quantity", num(box.get("quantity")) + num(d.get("quantity")));
            }
            setStatus("receive", rec, 5);
            return null;
        }
    }

    /** Stock-in (source 1) or stock-out (source 2) approval: status 3 moves the stock, 4 rejects. */
    static Object summaryApproval(Call c) {
        Store s = c.store();
        synchronized (s) {
            String coll = "1".equals(c.str("source")) ? "enterStock" : "leaveStock";
            int st = "3".equals(c.str("status")) ? 3 : 4;
            JsonObject rec = s.live(coll, c.obj().get("id"));
            if (rec == null) return Reply.fail("500", Ops.NOT_FOUND);
            if (st == 3 && coll.equals("leaveStock"))
                for (JsonObject d : details(rec))
                    if (stock(s, d, Store.key(d.get("warehouseId"))) < num(d.get("quantity"))) return Reply.fail("500", Store.str(d.get("goodInfoName")) + "库存不足");
            Object r = status(c, coll, st, true);
            if (r != null || st != 3) return r;
            for (JsonObject d : details(rec)) move(s, d, Store.key(d.get("warehouseId")), coll.equals("enterStock") ? num(d.get("quantity")) : -num(d.get("quantity")));
            return null;
        }
    }

    /** 工单销料: a consumption record for the work order; the goods leave the user's tool box. */
    static Object useMaterials(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject body = c.obj();
            if (details(body).isEmpty()) return Reply.fail("500", "请选择物料");
            JsonObject u = c.user();
            for (JsonObject d : details(body)) {
                JsonObject box = null;
                for (JsonObject t : s.coll("toolBox").values())
                    if (same(t, d) && (u == null || Store.key(t.get("userId")).equals(Store.key(u.get("id"))))) box = t;
                if (box == null || num(box.get("quantity")) < num(d.get("quantity"))) return Reply.fail("500", Store.str(d.get("goodInfoName")) + "数量不足");
            }
            for (JsonObject d : details(body))
                for (JsonObject t : s.coll("toolBox").values())
                    if (same(t, d) && (u == null || Store.key(t.get("userId")).equals(Store.key(u.get("id"))))) {
                        t.addProperty("quantity", num(t.get("quantity")) - num(d.get("quantity")));
                        break;
                    }
            JsonObject rec = body.deepCopy();
            rec.addProperty("useType", Store.str(body.get("useType")));
            rec.addProperty("typeName", "工单消料");
            rec.addProperty("createTime", Store.now());
            rec.addProperty("docDate", Store.now());
            if (u != null) { rec.add("creatorId", u.get("id")); rec.add("creatorName", u.get("name")); rec.add("creatorMobile", u.get("mobilePhone")); }
            JsonObject order = null;
            for (JsonObject o : s.coll("repairOrder").values()) if (Store.str(o.get("docNo")).equals(Store.str(body.get("docNo")))) order = o;
            if (order != null) rec.add("projectId", order.get("projectId"));
            return s.insert("toolBoxFlow", rec).deepCopy();
        }
    }

    // ---------------------------------------------------------------- stock helpers

    static boolean same(JsonObject a, JsonObject goods) {
        return Store.key(a.get("goodInfoId")).equals(Store.key(goods.get("goodInfoId")));
    }

    static double num(JsonElement e) {
        try { return e == null || e.isJsonNull() ? 0 : Double.parseDouble(Store.str(e)); } catch (NumberFormatException x) { return 0; }
    }

    static double stock(Store s, JsonObject goods, String wh) {
        for (JsonObject w : s.coll("goodWarehouse").values())
            if (same(w, goods) && Store.key(w.get("warehouseId")).equals(wh)) return num(w.get("currentQuantity"));
        return 0;
    }

    /** Adds (or takes) a quantity of the goods in a warehouse, creating the stock row when needed. */
    static void move(Store s, JsonObject goods, String wh, double qty) {
        JsonObject row = null;
        for (JsonObject w : s.coll("goodWarehouse").values())
            if (same(w, goods) && Store.key(w.get("warehouseId")).equals(wh)) row = w;
        if (row == null) {
            row = s.insert("goodWarehouse", new JsonObject());
            row.add("goodInfoId", goods.get("goodInfoId"));
            row.addProperty("warehouseId", wh);
            JsonObject w = s.live("warehouse", wh);
            if (w != null) row.add("warehouseName", w.get("name"));
            row.addProperty("currentQuantity", 0);
        }
        double q = Math.max(0, num(row.get("currentQuantity")) + qty);
        row.addProperty("currentQuantity", q);
        row.addProperty("realTimeQuantity", q);
    }

    /** A tool-box line for the goods in a warehouse: the goods info, warehouse and ids. */
    static JsonObject goodsLine(Store s, JsonObject goods, String wh) {
        JsonObject g = s.get("good", goods.get("goodInfoId"));
        JsonObject o = g != null ? g : goods.deepCopy();
        o.remove("id");
        o.add("goodInfoId", goods.get("goodInfoId"));
        o.addProperty("warehouseId", wh);
        JsonObject w = s.live("warehouse", wh);
        if (w != null) o.add("warehouseName", w.get("name"));
        return o;
    }
}
