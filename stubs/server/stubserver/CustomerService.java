package stubserver;

import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer service (module_customer_service): the complaints and suggestions of projects
 * ({@code projectComplaints}, status 0 待处理 → 1 处理中 → 2 已处理) and the feedback orders
 * ({@code cssFeedback}: complaints, suggestions, praise and consultations, told apart by
 * {@code belongBusiness} 1–4). Each feedback action moves the order to the status its button leads
 * to, keeps its photos, file and message in a timeline record ({@code cssFeedbackRecord}, listed by
 * {@code cssFeedbackRecord/listVo}) and, for consultation replies, in the chat
 * ({@code consultationRecord}).
 */
final class CustomerService {
    private CustomerService() {}

    static final String[] ROUTES = {
            "app/bdp/projectComplaints/save            ANY  csCreate projectComplaints status=0",
            "app/bdp/projectComplaints/handle          ANY  csHandle projectComplaints status=1",
            "app/bdp/projectComplaints/complete        ANY  action   projectComplaints status=2,statusName=已处理",
            "app/css/cssFeedback/saveFeedback          ANY  csCreate cssFeedback",
            "app/css/cssFeedback/acceptComplaint       ANY  csAction cssFeedback status=3",
            "app/css/cssFeedback/pickupComplaint       ANY  csAction cssFeedback status=4",
            "app/css/cssFeedback/validateComplaint     ANY  csAction cssFeedback status=5",
            "app/css/cssFeedback/directHandle          ANY  csAction cssFeedback status=8",
            "app/css/cssFeedback/submitProposal        ANY  csAction cssFeedback status=6,proposalCheckStatus=1",
            "app/css/cssFeedback/checkProposal         ANY  csAction cssFeedback status=7,proposalCheckStatus=2",
            "app/css/cssFeedback/executeProposal       ANY  csAction cssFeedback status=8",
            "app/css/cssFeedback/finishComplaint       ANY  csAction cssFeedback status=9",
            "app/css/cssFeedback/returnVisitComplaint  ANY  csAction cssFeedback status=10",
            "app/css/cssFeedback/secondComplaint       ANY  csAction cssFeedback status=1,isSecondComplaint=1",
            "app/css/cssFeedback/upgradeComplaint      ANY  csAction cssFeedback status=2,isComplaintUp=1",
            "app/css/cssFeedback/assignComplaint       ANY  csAction cssFeedback status=3",
            "app/css/cssFeedback/withdrawComplaint     ANY  csAction cssFeedback status=12",
            "app/css/cssFeedback/specialCloseComplaint ANY  csAction cssFeedback status=13",
            "app/css/cssFeedback/transfer              ANY  csAction cssFeedback",
            "app/css/cssFeedback/replyAdvicePraise     ANY  csAction cssFeedback status=15",
            "app/css/cssFeedback/assignConsultation    ANY  csAction cssFeedback",
            "app/css/cssFeedback/replyConsultation     ANY  csAction cssFeedback status=15,isConsultationReplied=1",
            "app/css/cssFeedback/getDetails            OBJECT detail cssFeedback",
            "app/css/cssFeedback/update                ANY  update   cssFeedback",
    };

    static final Map<String, String> STATUS = map("1", "待受理", "2", "待派单", "3", "待接单", "4", "待核实",
            "5", "处理中", "6", "方案待审批", "7", "方案执行中", "8", "待完成", "9", "待回访", "10", "已回访",
            "12", "已撤单", "13", "已关闭", "14", "待回复", "15", "已回复");
    static final Map<String, String> ACTION = map("acceptComplaint", "受理", "pickupComplaint", "接单",
            "validateComplaint", "核实", "directHandle", "处理", "submitProposal", "提交方案", "checkProposal", "方案审批",
            "executeProposal", "执行方案", "finishComplaint", "完成", "returnVisitComplaint", "回访",
            "secondComplaint", "二次投诉", "upgradeComplaint", "投诉升级", "assignComplaint", "派单",
            "withdrawComplaint", "撤单", "specialCloseComplaint", "特殊关闭", "transfer", "转处理",
            "replyAdvicePraise", "回复", "assignConsultation", "转回复", "replyConsultation", "回复");
    /** projectComplaints: type 1 表扬, 2 投诉, 3 建议; level 1 紧急 … 3 一般; belong 1 in range, 2–4 whose problem. */
    static final Map<String, String> TYPE = map("1", "表扬", "2", "投诉", "3", "建议");
    static final Map<String, String> LEVEL = map("1", "紧急", "2", "中等", "3", "一般");
    static final Map<String, String> BELONG = map("1", "服务范围内", "2", "甲方", "3", "供应商", "4", "其他");
    static final Map<String, String> COMPLAINT_STATUS = map("0", "待处理", "1", "处理中", "2", "已处理");
    /** What an action carries that belongs to its timeline record, not to the order. */
    static final String[] RECORD_KEYS = {"message", "imgUrl", "thumbImgUrl", "fileUrl", "contentType", "creatorType"};

    static void register() {
        for (String line : ROUTES) StubServer.route(line);
        StubServer.op("csCreate", CustomerService::create);
        StubServer.op("csHandle", CustomerService::handle);
        StubServer.op("csAction", CustomerService::action);
        // A staff list answers without a message: the callers read any message as an error.
        StubServer.on("app/ums/user/getProjectUser", c -> Reply.ok(Ops.find(c), null));
    }

    /** A new project complaint (status 0) or feedback order (complaints 1 待受理, the rest 14 待回复). */
    static Object create(Call c) throws Exception {
        Object r = Ops.create(c, c.obj());
        if (!(r instanceof JsonObject)) return r;
        synchronized (c.store()) {
            JsonObject rec = c.store().live(c.route.collection, ((JsonObject) r).get("id"));
            if (c.route.collection.equals("projectComplaints")) {
                put(rec, "typeName", TYPE.get(Store.key(rec.get("type"))));
                put(rec, "statusName", COMPLAINT_STATUS.get("0"));
                if (!Store.has(rec, "clientName")) rec.add("clientName", rec.get("creatorName"));
            } else {
                int business = Store.num(rec.get("belongBusiness"), 1);
                rec.addProperty("status", business == 1 ? 1 : 14);
                for (String k : new String[]{"isOnlyView", "changeBelongBusiness", "isTimeout", "isComplaintUp",
                        "isSecondComplaint", "complaintValidity", "returnVisitStatus", "isConsultationReplied"})
                    if (!Store.has(rec, k)) rec.addProperty(k, 0);
                named(rec);
            }
            return rec.deepCopy();
        }
    }

    /** 处理: the caller becomes the handler; level and belong get their names. */
    static Object handle(Call c) throws Exception {
        Object r = StubServer.delegate("action", c);
        if (!(r instanceof JsonObject)) return r;
        synchronized (c.store()) {
            JsonObject rec = c.store().live(c.route.collection, ((JsonObject) r).get("id"));
            JsonObject u = c.user();
            if (u != null) { rec.add("handlerId", u.get("id")); rec.add("handlerName", u.get("name")); }
            put(rec, "statusName", COMPLAINT_STATUS.get(Store.key(rec.get("status"))));
            put(rec, "levelName", LEVEL.get(Store.key(rec.get("level"))));
            put(rec, "belongName", BELONG.get(Store.key(rec.get("belong"))));
            return rec.deepCopy();
        }
    }

    /**
     * A feedback action: the order takes the route's status (transfer: 1 when it becomes a complaint,
     * else 14, and changeBelongBusiness) and the action's fields; the message, photos and file go to
     * a new timeline record (and a consultation reply to the chat).
     */
    static Object action(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject body = c.obj().deepCopy(), note = new JsonObject();
            for (String k : RECORD_KEYS) if (body.has(k)) note.add(k, body.remove(k));
            String name = c.path.substring(c.path.lastIndexOf('/') + 1);
            boolean transfer = name.equals("transfer");
            if (!transfer) body.remove("belongBusiness");   // upgrade and withdraw send a list index here
            Object r = Ops.update(c, body, false);
            if (!(r instanceof JsonObject)) return r == null ? Reply.fail("500", Ops.NOT_FOUND) : r;
            JsonObject rec = s.live(c.route.collection, ((JsonObject) r).get("id"));
            if (transfer) {
                int business = Store.num(rec.get("belongBusiness"), 1);
                rec.addProperty("changeBelongBusiness", business);
                rec.addProperty("status", business == 1 ? 1 : 14);
            }
            named(rec);
            JsonObject u = c.user();
            note.add("cssFeedbackId", rec.get("id"));
            note.add("cssFeedbackStatus", rec.get("status"));
            note.add("cssFeedbackStatusName", rec.get("statusName"));
            note.addProperty("memo", ACTION.get(name));
            note.add("info", note.has("message") ? note.get("message") : null);
            note.addProperty("createTime", Store.now());
            if (u != null) { note.add("creatorId", u.get("id")); note.add("creatorName", u.get("name")); note.add("creatorPhone", u.get("mobilePhone")); }
            s.insert("cssFeedbackRecord", note);
            if (name.equals("replyConsultation")) {
                JsonObject chat = note.deepCopy();
                chat.remove("id");
                if (!chat.has("contentType")) chat.addProperty("contentType", Store.has(chat, "imgUrl") && !Store.has(chat, "message") ? 1 : 0);
                s.insert("consultationRecord", chat);
            }
            return rec.deepCopy();
        }
    }

    private static void named(JsonObject rec) {
        put(rec, "statusName", STATUS.get(Store.key(rec.get("status"))));
    }

    private static void put(JsonObject rec, String k, String v) {
        if (v != null) rec.addProperty(k, v);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
