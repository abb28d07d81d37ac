package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schedules and certificates (com.example.module_schedule, paths app/wps/*, app/bdp/org*, app/pms/userTenant,
 * wms/categoryDetail): the server side of its screens.
 * <ul>
 * <li>Organisations: {@code orgProject} (project → root organisation), {@code org} (tree by parentId);
 *   an organisation's people are the users of it and of its sub-organisations.</li>
 * <li>Shifts: {@code shiftManage} (shift types), {@code shiftCalendar} (one person on one shift on one
 *   date; a seeded {@code shiftDate} of the form {@code today+N} is that many days from today).</li>
 * <li>Applications: {@code staffChangeShiftRecord}, {@code staffLeaveRecord}, {@code staffOvertimeRecord}
 *   with {@code approvalStatus} 1 待审批, 2 审批中, 3 已驳回, 4 已失效 (withdrawn), 5 已通过; approvers in
 *   order in {@code approvalPersonList}, the one to act in {@code curApprovalPersonId}. A passed shift
 *   change swaps the two people's shifts.</li>
 * <li>Certificates: {@code certificateManagement} (one certificate of a person), listed per person;
 *   each save and removal adds a {@code certificateReceiveRecord} (收取 / 发放).</li>
 * </ul>
 */
final class Schedule {
    private Schedule() {}

    static final String[] APPLY = {"staffChangeShiftRecord", "staffLeaveRecord", "staffOvertimeRecord"};
    static final String UNSCHEDULED = "未排班人员";

    static void register() {
        on("app/bdp/orgProject/getProjectOrgList", Schedule::projectOrgs);
        on("app/bdp/org/getCurOrgAndSonOrgList", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : orgTree(c.store(), c.str("id"))) { o.add("children", new JsonArray()); out.add(o); }
            return out;
        });
        on("app/pms/userTenant/list", c -> workers(c.store(), c.str("orgId")));
        // shifts
        on("app/wps/shiftManage/list", c -> c.store().find("shiftManage", c.body));
        on("app/wps/shiftManage/save", c -> saveShift(c, false));
        on("app/wps/shiftManage/update", c -> saveShift(c, true));
        on("app/wps/shiftCalendar/addPersonDateShift", c -> assign(c, true));
        on("app/wps/shiftCalendar/clearPersonDateShift", c -> assign(c, false));
        on("app/wps/shiftCalendar/shiftListByDateRange", Schedule::byDateRange);
        on("app/wps/shiftCalendar/showSinglePersonShiftCalendar", Schedule::personCalendar);
        on("app/wps/userShiftWorkRecord/list", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : assignments(c, c.str("shiftDate"), c.str("shiftDate"), c.str("userId"))) out.add(shiftOf(c.store(), a));
            return out;
        });
        on("app/wps/userShiftWorkRecord/getUserTimeRangeShift", c -> userShifts(c, true));
        on("app/wps/userShiftWorkRecord/getUserTimeRangeNoShift", c -> userShifts(c, false));
        // teams
        on("app/wps/teamManage/list", c -> {
            List<JsonObject> out = c.store().find("teamManage", c.body);
            for (JsonObject t : out) t.addProperty("personNum", Store.values(t.get("personIds")).size());
            return out;
        });
        on("app/wps/teamManage/save", c -> saveTeam(c, false));
        on("app/wps/teamManage/update", c -> saveTeam(c, true));
        // applications
        on("app/wps/staffChangeShiftRecord/save", c -> apply(c, 0));
        on("app/wps/staffLeaveRecord/save", c -> apply(c, 1));
        on("app/wps/staffOvertimeRecord/save", c -> apply(c, 2));
        for (String coll : APPLY) {
            on("app/wps/" + coll + "/page", c -> applications(c, coll));
            on("app/wps/" + coll + "/getDetail", c -> {
                JsonObject r = c.store().get(coll, c.str("id"));
                return r == null ? Reply.fail("500", Ops.NOT_FOUND) : r;
            });
        }
        on("app/wps/shiftApprovalRecord/shiftApproval", Schedule::approve);
        on("app/wps/shiftApprovalRecord/withDrawShiftApproval", Schedule::withdraw);
        // certificates
        on("wms/categoryDetail/list", c -> c.store().find("categoryDetail", c.body));
        on("app/wps/certificateManagement/page", Schedule::certificatePeople);
        on("app/wps/certificateManagement/getDetail", c -> {
            JsonObject f = new JsonObject();
            f.addProperty("userId", c.str("userId"));
            return c.store().find("certificateManagement", f);
        });
        on("app/wps/certificateManagement/save", c -> saveCertificate(c, false));
        on("app/wps/certificateManagement/update", c -> saveCertificate(c, true));
        on("app/wps/certificateManagement/remove", Schedule::removeCertificate);
        on("app/wps/certificateReceiveRecord/page", c -> {
            List<JsonObject> out = new ArrayList<>();
            Set<String> orgs = orgIds(c.store(), c.str("orgId"));
            for (JsonObject r : c.store().all("certificateReceiveRecord"))
                if (orgs.contains(Store.key(r.get("orgId")))) out.add(r);
            Collections.reverse(out);
            return Store.page(out, c.body);
        });
    }

    private static void on(String path, Handler h) { StubServer.on(path, h); }

    // ---------------------------------------------------------------- organisations and people

    static Object projectOrgs(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : c.store().find("orgProject", c.body)) {
            JsonObject org = c.store().get("org", r.get("orgId"));
            if (org != null) r.add("orgName", org.get("name"));
            out.add(r);
        }
        return out;
    }

    /** The organisation {@code id} and all below it (copies, root first). */
    static List<JsonObject> orgTree(Store s, String id) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject root = s.get("org", id);
        if (root == null) return out;
        out.add(root);
        for (int i = 0; i < out.size(); i++)
            for (JsonObject o : s.all("org"))
                if (Store.key(o.get("parentId")).equals(Store.key(out.get(i).get("id")))) out.add(o);
        for (JsonObject o : out) o.addProperty("fullPath", path(s, o));
        return out;
    }

    static String path(Store s, JsonObject o) {
        JsonObject p = s.get("org", o.get("parentId"));
        return (p == null ? "" : path(s, p) + "/") + Store.str(o.get("name"));
    }

    static Set<String> orgIds(Store s, String id) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject o : orgTree(s, id)) ids.add(Store.key(o.get("id")));
        return ids;
    }

    /** The people of an organisation and its sub-organisations, as WorkerSelect rows. */
    static List<JsonObject> workers(Store s, String orgId) {
        Set<String> orgs = orgIds(s, orgId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : s.all("user")) {
            if (!orgs.contains(Store.key(u.get("orgId")))) continue;
            JsonObject w = new JsonObject();
            w.addProperty("userId", Long.parseLong(Store.key(u.get("id"))));
            w.add("userName", u.get("name"));
            w.add("userPhone", u.get("mobilePhone"));
            w.add("orgId", u.get("orgId"));
            w.add("orgName", u.get("orgName"));
            JsonObject org = s.get("org", u.get("orgId"));
            w.addProperty("orgFullPath", org == null ? "" : path(s, org));
            w.add("positionName", u.get("positionName"));
            w.addProperty("status", 1);
            w.addProperty("type", 1);
            w.addProperty("select", 0);
            w.addProperty("tenantId", 1);
            out.add(w);
        }
        return out;
    }

    // ---------------------------------------------------------------- shifts

    static Object saveShift(Call c, boolean update) {
        JsonObject b = c.obj();
        if (Store.str(b.get("name")).trim().isEmpty()) return Reply.fail("500", "班次名称不能为空");
        String start = Store.str(b.get("workStartTime")), end = Store.str(b.get("workEndTime"));
        if (start.isEmpty() || end.isEmpty()) return Reply.fail("500", "上下班时间不能为空");
        b.addProperty("workHours", hours(start, end));
        if (!b.has("delFlag")) b.addProperty("delFlag", 0);
        return update ? Ops.update(c, b, false) : Ops.create(c, b);
    }

    /** Hours between two "HH:mm[:ss]" times, across midnight when the end is earlier ("8", "7.5"). */
    static String hours(String start, String end) {
        int m = minutes(end) - minutes(start);
        if (m <= 0) m += 24 * 60;
        return m % 60 == 0 ? String.valueOf(m / 60) : String.valueOf(m / 60.0);
    }

    static int minutes(String t) {
        String[] p = t.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + (p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
    }

    /** Puts each of {@code personIds} on the shift on {@code shiftDate}, or takes them off it. */
    static Object assign(Call c, boolean add) {
        Store s = c.store();
        synchronized (s) {
            String date = c.str("shiftDate"), shift = c.str("shiftId");
            List<String> people = Store.values(Store.flatten(c.body).get("personIds"));
            if (date.isEmpty() || shift.isEmpty() || people.isEmpty()) return Reply.fail("500", "参数不完整");
            JsonObject type = s.get("shiftManage", shift);
            if (type == null) return Reply.fail("500", Ops.NOT_FOUND);
            for (String p : people) {
                for (JsonObject a : s.all("shiftCalendar"))
                    if (Store.key(a.get("userId")).equals(p) && date(a).equals(date) && Store.key(a.get("shiftId")).equals(shift))
                        s.remove("shiftCalendar", a.get("id"));
                if (!add) continue;
                JsonObject user = s.get("user", p);
                JsonObject a = new JsonObject();
                a.addProperty("userId", Long.parseLong(p));
                a.add("userName", user == null ? null : user.get("name"));
                a.addProperty("shiftId", Long.parseLong(shift));
                a.add("shiftName", type.get("name"));
                a.addProperty("shiftDate", date);
                a.add("projectId", type.get("projectId"));
                a.add("orgId", type.get("orgId"));
                a.addProperty("createTime", Store.now());
                s.insert("shiftCalendar", a);
            }
            return null;
        }
    }

    /** The assignments of the call's project and organisation from {@code start} to {@code end} (of one user when given). */
    static List<JsonObject> assignments(Call c, String start, String end, String user) {
        List<JsonObject> out = new ArrayList<>();
        String project = c.str("projectId");
        for (JsonObject a : c.store().all("shiftCalendar")) {
            String d = date(a);
            if (d.compareTo(start) < 0 || d.compareTo(end) > 0) continue;
            if (!user.isEmpty() && !user.equals(Store.key(a.get("userId")))) continue;
            if (!project.isEmpty() && !project.equals(Store.key(a.get("projectId")))) continue;
            a.addProperty("shiftDate", d);
            out.add(a);
        }
        return out;
    }

    /** An assignment filled with its shift type's times: a MyShiftBean / ShiftPeopleBean. */
    static JsonObject shiftOf(Store s, JsonObject a) {
        JsonObject type = s.get("shiftManage", a.get("shiftId"));
        if (type != null)
            for (String k : new String[]{"workStartTime", "workEndTime", "restTime", "workHours"}) a.add(k, type.get(k));
        a.addProperty("shiftDateStr", date(a));
        a.addProperty("hasShift", 1);
        a.addProperty("workStartEndTimeStr", Store.str(a.get("workStartTime")) + "~" + Store.str(a.get("workEndTime")));
        return a;
    }

    /**
     * {@code {date: [ShiftBean]}} for each date of the range: every enabled shift of the organisation with
     * its people, then the organisation's people on no shift that date ({@value #UNSCHEDULED}). With a
     * {@code userId}, only that person's shifts.
     */
    static Object byDateRange(Call c) {
        Store s = c.store();
        String start = c.str("startShiftDate"), end = c.str("endShiftDate"), user = c.str("userId"), only = c.str("shiftId");
        JsonObject f = new JsonObject();
        f.addProperty("projectId", c.str("projectId"));
        f.addProperty("orgId", c.str("orgId"));
        List<JsonObject> types = s.find("shiftManage", f);
        List<JsonObject> people = workers(s, c.str("orgId"));
        JsonObject out = new JsonObject();
        for (String d : dates(start, end)) {
            JsonArray day = new JsonArray();
            List<JsonObject> onDay = assignments(c, d, d, user);
            Set<String> busy = new LinkedHashSet<>();
            for (JsonObject t : types) {
                if ("0".equals(Store.key(t.get("isEnable")))) continue;
                if (!only.isEmpty() && !"0".equals(only) && !only.equals(Store.key(t.get("id")))) continue;
                JsonArray list = new JsonArray();
                for (JsonObject a : onDay)
                    if (Store.key(a.get("shiftId")).equals(Store.key(t.get("id")))) { list.add(shiftOf(s, a)); busy.add(Store.key(a.get("userId"))); }
                if (!user.isEmpty() && list.size() == 0) continue;
                day.add(bean(t.get("id"), Store.str(t.get("name")), t, list));
            }
            if (user.isEmpty()) {
                JsonArray free = new JsonArray();
                for (JsonObject p : people)
                    if (!busy.contains(Store.key(p.get("userId")))) {
                        JsonObject a = new JsonObject();
                        a.add("userId", p.get("userId"));
                        a.add("userName", p.get("userName"));
                        a.addProperty("shiftDate", d);
                        free.add(a);
                    }
                day.add(bean(new com.google.gson.JsonPrimitive(0), UNSCHEDULED, new JsonObject(), free));
            }
            out.add(d, day);
        }
        return out;
    }

    static JsonObject bean(JsonElement id, String name, JsonObject type, JsonArray people) {
        JsonObject b = new JsonObject();
        b.add("shiftId", id);
        b.addProperty("shiftName", name);
        b.addProperty("isEnable", Store.has(type, "isEnable") ? Store.num(type.get("isEnable"), 1) : 1);
        for (String k : new String[]{"workHours", "workStartTime", "workEndTime"}) b.addProperty(k, Store.str(type.get(k)));
        b.addProperty("personNum", people.size());
        b.add("personList", people);
        return b;
    }

    /** The caller's (or {@code userId}'s) shift days: {@code [{shiftDateStr, shiftFlag, shiftFlagStr}]}, the mark being the shift's first character. */
    static Object personCalendar(Call c) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        String user = c.str("userId");
        if (user.isEmpty() && c.user() != null) user = Store.key(c.user().get("id"));
        for (JsonObject a : assignments(c, c.str("startShiftDate"), c.str("endShiftDate"), user)) {
            JsonObject d = new JsonObject();
            d.addProperty("shiftDateStr", date(a));
            d.addProperty("shiftFlag", 0);
            String name = Store.str(a.get("shiftName"));
            d.addProperty("shiftFlagStr", name.isEmpty() ? "班" : name.substring(0, 1));
            days.putIfAbsent(date(a), d);
        }
        List<JsonObject> out = new ArrayList<>(days.values());
        out.sort((x, y) -> Store.str(x.get("shiftDateStr")).compareTo(Store.str(y.get("shiftDateStr"))));
        return out;
    }

    /**
     * The shift types a person works in a range ({@code working}, for leave), or the enabled ones of the
     * organisation they don't work in it (for overtime), as ShiftBeans.
     */
    static Object userShifts(Call c, boolean working) {
        Store s = c.store();
        Set<String> worked = new LinkedHashSet<>();
        for (JsonObject a : assignments(c, c.str("startShiftDate"), c.str("endShiftDate"), c.str("userId"))) worked.add(Store.key(a.get("shiftId")));
        JsonObject f = new JsonObject();
        f.addProperty("projectId", c.str("projectId"));
        f.addProperty("orgId", c.str("orgId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.find("shiftManage", f)) {
            boolean in = worked.contains(Store.key(t.get("id")));
            if (in != working || (!working && "0".equals(Store.key(t.get("isEnable"))))) continue;
            out.add(bean(t.get("id"), Store.str(t.get("name")), t, new JsonArray()));
        }
        return out;
    }

    static String date(JsonObject a) {
        String d = Store.str(a.get("shiftDate"));
        if (!d.startsWith("today")) return d;
        Calendar cal = Calendar.getInstance();
        if (d.length() > 5) cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(d.substring(5).replace("+", "")));
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    static List<String> dates(String start, String end) {
        List<String> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(f.parse(start));
            Date last = f.parse(end.isEmpty() ? start : end);
            for (int i = 0; i < 62 && !cal.getTime().after(last); i++) { out.add(f.format(cal.getTime())); cal.add(Calendar.DAY_OF_MONTH, 1); }
        } catch (ParseException e) {
            return out;
        }
        return out;
    }

    // ---------------------------------------------------------------- teams

    static Object saveTeam(Call c, boolean update) {
        JsonObject b = c.obj();
        if (Store.str(b.get("name")).trim().isEmpty()) return Reply.fail("500", "班组名称不能为空");
        if (Store.values(b.get("personIds")).isEmpty()) return Reply.fail("500", "班组人员不能为空");
        b.addProperty("personNum", Store.values(b.get("personIds")).size());
        if (!b.has("delFlag")) b.addProperty("delFlag", 0);
        return update ? Ops.update(c, b, false) : Ops.create(c, b);
    }

    // ---------------------------------------------------------------- applications

    static final String[] PREFIX = {"HB", "QJ", "JB"};

    /** A new application (0 shift change, 1 leave, 2 overtime) waiting for its first approver. */
    static Object apply(Call c, int kind) {
        Store s = c.store();
        synchronized (s) {
            JsonObject b = c.obj();
            List<String> approvers = Store.values(b.get("approvalPersonIds"));
            if (approvers.isEmpty()) return Reply.fail("500", "审批人不能为空");
            if (kind > 0 && (Store.str(b.get("startDate")).isEmpty() || Store.str(b.get("endDate")).isEmpty()))
                return Reply.fail("500", "开始时间和结束时间不能为空");
            if (kind > 0) {
                int days = dates(Store.str(b.get("startDate")), Store.str(b.get("endDate"))).size();
                if (days == 0) return Reply.fail("500", "结束时间必须大于开始时间");
                b.addProperty(kind == 1 ? "leaveDays" : "overtimeDays", String.valueOf(days));
                b.addProperty(kind == 1 ? "leaveMinutes" : "overtimeMinutes", days * 8 * 60);
            }
            JsonArray list = new JsonArray();
            int order = 1;
            for (String id : approvers) {
                JsonObject u = s.get("user", id);
                JsonObject p = new JsonObject();
                p.addProperty("id", Long.parseLong(s.newId()));
                p.addProperty("approvalPersonId", Long.parseLong(id));
                p.add("userName", u == null ? null : u.get("name"));
                p.add("positionName", u == null ? null : u.get("positionName"));
                p.addProperty("approvalOrder", order++);
                p.addProperty("approvalResult", 0);
                p.addProperty("approvalTime", "");
                p.addProperty("info", "");
                p.addProperty("type", kind == 0 ? 3 : kind);
                list.add(p);
            }
            b.add("approvalPersonList", list);
            b.addProperty("curApprovalPersonId", Long.parseLong(approvers.get(0)));
            b.addProperty("approvalStatus", 1);
            b.addProperty("status", 1);
            b.addProperty("applyTime", Store.now());
            b.addProperty("applyDoc", PREFIX[kind] + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.newId());
            JsonObject u = c.user();
            if (u != null) b.add("applyPersonNo", u.get("userNumber"));
            return Ops.create(c, b);
        }
    }

    /** Applications of the organisation, newest first; {@code approvalStatus} and a name ({@code userName}) narrow them. */
    static Object applications(Call c, String coll) {
        String status = c.str("approvalStatus"), name = c.str("userName");
        Set<String> orgs = orgIds(c.store(), c.str("orgId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : c.store().all(coll)) {
            if (!c.str("orgId").isEmpty() && !orgs.contains(Store.key(r.get("orgId")))) continue;
            if (!c.str("projectId").isEmpty() && !c.str("projectId").equals(Store.key(r.get("projectId")))) continue;
            if (!status.isEmpty() && !status.equals(Store.key(r.get("approvalStatus")))) continue;
            if (!name.isEmpty() && !(Store.str(r.get("creatorName")) + Store.str(r.get("leavePersonName")) + Store.str(r.get("overtimePersonName"))
                    + Store.str(r.get("shiftPersonName")) + Store.str(r.get("changeShiftPersonName"))).contains(name)) continue;
            out.add(r);
        }
        Collections.reverse(out);
        return Store.page(out, c.body);
    }

    /** {@code approvalType} 3 shift change, 1 leave, 2 overtime → the collection. */
    static String coll(Call c) {
        switch (c.str("approvalType")) {
            case "3": return APPLY[0];
            case "1": return APPLY[1];
            case "2": return APPLY[2];
            default: return null;
        }
    }

    /** The current approver agrees (1: on to the next approver, or passed) or rejects (2). */
    static Object approve(Call c) {
        Store s = c.store();
        synchronized (s) {
            String coll = coll(c), result = c.str("approvalResult");
            JsonObject r = coll == null ? null : s.live(coll, c.str("opeRelId"));
            if (r == null) return Reply.fail("500", Ops.NOT_FOUND);
            int st = Store.num(r.get("approvalStatus"), 1);
            if (st != 1 && st != 2) return Reply.fail("500", "该申请已处理");
            String me = c.str("approvalPersonId");
            if (me.isEmpty() && c.user() != null) me = Store.key(c.user().get("id"));
            if (!me.equals(Store.key(r.get("curApprovalPersonId")))) return Reply.fail("500", "您不是当前审批人");
            JsonObject next = null;
            boolean found = false;
            for (JsonElement e : r.getAsJsonArray("approvalPersonList")) {
                JsonObject p = e.getAsJsonObject();
                if (found && next == null) next = p;
                if (!found && Store.key(p.get("approvalPersonId")).equals(me) && Store.num(p.get("approvalResult"), 0) == 0) {
                    found = true;
                    p.addProperty("approvalResult", Integer.parseInt(result.isEmpty() ? "1" : result));
                    p.addProperty("approvalTime", Store.now());
                    p.addProperty("info", c.str("info"));
                }
            }
            if ("2".equals(result)) r.addProperty("approvalStatus", 3);
            else if (next != null) {
                r.addProperty("approvalStatus", 2);
                r.add("curApprovalPersonId", next.get("approvalPersonId"));
                return null;
            } else {
                r.addProperty("approvalStatus", 5);
                if (coll.equals(APPLY[0])) swap(s, r);
            }
            r.addProperty("curApprovalPersonId", 0);
            return null;
        }
    }

    /** A passed shift change: each of the two people takes the other's shift on the other's date. */
    static void swap(Store s, JsonObject r) {
        String a = Store.key(r.get("shiftPersonId")), b = Store.key(r.get("changeShiftPersonId"));
        String da = Store.str(r.get("shiftDate")), db = Store.str(r.get("changeShiftDate"));
        String sa = Store.key(r.get("shiftId")), sb = Store.key(r.get("changeShiftId"));
        for (JsonObject x : s.coll("shiftCalendar").values()) {
            String u = Store.key(x.get("userId")), d = date(x), sh = Store.key(x.get("shiftId"));
            JsonObject to = u.equals(a) && d.equals(da) && sh.equals(sa) ? s.get("user", b)
                    : u.equals(b) && d.equals(db) && sh.equals(sb) ? s.get("user", a) : null;
            if (to == null) continue;
            x.addProperty("userId", Long.parseLong(Store.key(to.get("id"))));
            x.add("userName", to.get("name"));
            x.addProperty("shiftDate", d);
        }
    }

    /** The applicant withdraws an application no one has finished with: it becomes 已失效 (4). */
    static Object withdraw(Call c) {
        Store s = c.store();
        synchronized (s) {
            String coll = coll(c);
            JsonObject r = coll == null ? null : s.live(coll, c.str("opeRelId"));
            if (r == null) return Reply.fail("500", Ops.NOT_FOUND);
            int st = Store.num(r.get("approvalStatus"), 1);
            if (st != 1 && st != 2) return Reply.fail("500", "该申请已处理，不能撤回");
            JsonObject u = c.user();
            if (u != null && !Store.key(u.get("id")).equals(Store.key(r.get("creatorId")))) return Reply.fail("500", "只能撤回自己的申请");
            r.addProperty("approvalStatus", 4);
            r.addProperty("curApprovalPersonId", 0);
            r.addProperty("updateTime", Store.now());
            return null;
        }
    }

    // ---------------------------------------------------------------- certificates

    /** The people of the organisation who hold certificates, each with {@code fileList} and {@code fileNames}. */
    static Object certificatePeople(Call c) {
        Store s = c.store();
        Map<String, JsonObject> people = new LinkedHashMap<>();
        Set<String> orgs = orgIds(s, c.str("orgId"));
        for (JsonObject f : s.all("certificateManagement")) {
            if (!orgs.contains(Store.key(f.get("orgId")))) continue;
            if (!c.str("projectId").isEmpty() && !c.str("projectId").equals(Store.key(f.get("projectId")))) continue;
            String uid = Store.key(f.get("userId"));
            JsonObject p = people.get(uid);
            if (p == null) {
                JsonObject u = s.get("user", uid);
                p = new JsonObject();
                p.addProperty("userId", Long.parseLong(uid));
                p.add("userName", u == null ? f.get("userName") : u.get("name"));
                p.add("userNumber", u == null ? null : u.get("userNumber"));
                p.add("userPhone", u == null ? null : u.get("mobilePhone"));
                p.add("positionName", u == null ? null : u.get("positionName"));
                p.add("orgId", u == null ? f.get("orgId") : u.get("orgId"));
                p.add("orgName", u == null ? null : u.get("orgName"));
                p.add("sexStr", u == null ? null : u.get("sexStr"));
                p.add("fileList", new JsonArray());
                people.put(uid, p);
            }
            p.getAsJsonArray("fileList").add(f);
            p.addProperty("fileNames", (Store.str(p.get("fileNames")).isEmpty() ? "" : Store.str(p.get("fileNames")) + ",") + Store.str(f.get("typeName")));
        }
        return Store.page(new ArrayList<>(people.values()), c.body);
    }

    static Object saveCertificate(Call c, boolean update) {
        Store s = c.store();
        synchronized (s) {
            JsonObject b = c.obj();
            if (Store.str(b.get("number")).trim().isEmpty()) return Reply.fail("500", "证件号码不能为空");
            if (Store.str(b.get("fileUrl")).isEmpty()) return Reply.fail("500", "图片不能为空");
            JsonObject u = s.get("user", b.get("userId"));
            if (u == null) return Reply.fail("500", "用户不存在");
            b.add("userName", u.get("name"));
            b.add("positionName", u.get("positionName"));
            b.addProperty("delFlag", 0);
            Object r = update ? Ops.update(c, b, false) : Ops.create(c, b);
            if (!update && r instanceof JsonObject) handover(c, (JsonObject) r, 1, "收取");
            return r;
        }
    }

    static Object removeCertificate(Call c) {
        Store s = c.store();
        synchronized (s) {
            JsonObject f = s.get("certificateManagement", c.str("id"));
            if (f == null) return Reply.fail("500", Ops.NOT_FOUND);
            s.remove("certificateManagement", f.get("id"));
            handover(c, f, 2, "发放");
            return null;
        }
    }

    /** A handover record (1 收取 taken in, 2 发放 handed back) of certificate {@code f}, done by the caller. */
    static void handover(Call c, JsonObject f, int type, String name) {
        Store s = c.store();
        JsonObject u = s.get("user", f.get("userId")), me = c.user();
        JsonObject r = new JsonObject();
        for (String k : new String[]{"userId", "userName", "typeName", "number", "fileUrl", "orgId", "projectId"}) r.add(k, f.get(k));
        if (u != null) for (String k : new String[]{"userNumber", "positionName", "orgName", "sexStr"}) r.add(k, u.get(k));
        if (u != null) r.add("userPhone", u.get("mobilePhone"));
        r.addProperty("showOpeType", type);
        r.addProperty("showOpeTypeStr", name);
        r.addProperty("issueDate", Store.now());
        r.addProperty("issueDateStr", Store.now().substring(0, 10));
        if (me != null) { r.add("opePersonId", me.get("id")); r.add("opePersonName", me.get("name")); }
        JsonObject org = s.get("org", f.get("orgId"));
        r.addProperty("orgFullPath", org == null ? "" : path(s, org));
        s.insert("certificateReceiveRecord", r);
    }
}
