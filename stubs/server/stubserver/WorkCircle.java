package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Work circle (com.evlevia.module_workcircle, paths app/work/*): the server side of its feed.
 * <ul>
 * <li>{@code work}: posted tasks, each with its {@code imgList} (image ids are numbers).</li>
 * <li>{@code workPraise} ({@code taskId}, {@code imgId} when an image was liked), {@code workComment}
 *   ({@code taskId}, {@code imgId}, {@code content}), {@code workFollow} ({@code creatorId} follows
 *   {@code followId}), {@code workRecord} (likes and comments told to the poster: {@code noticeId},
 *   {@code type} 3 like / 5 comment, {@code isRead}) and {@code workBrowse} (images seen).</li>
 * <li>Counts and flags (likes, comments, follow) are worked out for the calling user on each read.</li>
 * </ul>
 */
final class WorkCircle {
    private WorkCircle() {}

    static void register() {
        on("app/work/workList", WorkCircle::workList);
        on("app/work/workDetail", c -> {
            JsonObject t = task(c.store(), c.str("id", "taskId"));
            return t == null ? Reply.fail("500", Ops.NOT_FOUND) : view(c, t);
        });
        on("app/work/praise", c -> praise(c, true));
        on("app/work/unPraise", c -> praise(c, false));
        on("app/work/comment", WorkCircle::comment);
        on("app/work/pageForComment", c -> {
            List<JsonObject> r = c.store().find("workComment", c.body);
            Collections.reverse(r);
            return Store.page(r, c.body);
        });
        on("app/work/follow", c -> follow(c, true));
        on("app/work/unFollow", c -> follow(c, false));
        on("app/work/myFollowList", c -> Store.page(people(c, "creatorId", "followId"), c.body));
        on("app/work/myFansList", c -> Store.page(people(c, "followId", "creatorId"), c.body));
        on("app/work/myData", WorkCircle::myData);
        on("app/work/recordPage", c -> {
            List<JsonObject> r = mine(c, "workRecord", "noticeId");
            Collections.reverse(r);
            return Store.page(r, c.body);
        });
        on("app/work/getRecordCount", c -> unread(c).size());
        on("app/work/readMsg", c -> {
            List<JsonObject> r = unread(c);
            for (JsonObject o : r) c.store().live("workRecord", o.get("id")).addProperty("isRead", 1);
            return r.size();
        });
        on("app/work/readRecord", c -> {
            JsonObject b = new JsonObject();
            b.addProperty("imgId", c.str("id"));
            b.add("userId", uid(c));
            b.addProperty("createTime", Store.now());
            c.store().insert("workBrowse", b);
            return null;
        });
    }

    private static void on(String path, Handler h) { StubServer.on(path, h); }

    // ---------------------------------------------------------------- feed

    /**
     * The feed, newest first: {@code queryType} 1 my projects, 2 people I follow, 3 the whole company;
     * {@code projectIds} and {@code taskExecutorId} narrow it; only {@code showFlag} 1 posts.
     */
    static Object workList(Call c) {
        Store s = c.store();
        JsonObject u = c.user();
        String type = c.str("queryType"), exec = c.str("taskExecutorId");
        List<String> projects = Store.values(Store.flatten(c.body).get("projectIds"));
        List<String> mine = Store.values(u == null ? null : u.get("projectIds"));
        List<String> follows = new ArrayList<>();
        for (JsonObject f : mine(c, "workFollow", "creatorId")) follows.add(Store.key(f.get("followId")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.all("work")) {
            String p = Store.key(t.get("projectId")), e = Store.key(t.get("taskExecutorId"));
            if (t.has("showFlag") && !"1".equals(Store.key(t.get("showFlag")))) continue;
            if ("1".equals(type) && !mine.contains(p)) continue;
            if ("2".equals(type) && !follows.contains(e)) continue;
            if (!projects.isEmpty() && !projects.contains(p)) continue;
            if (!exec.isEmpty() && !exec.equals(e)) continue;
            out.add(view(c, t));
        }
        out.sort((a, b) -> Store.str(b.get("taskSubmitTime")).compareTo(Store.str(a.get("taskSubmitTime"))));
        return Store.page(out, c.body);
    }

    /** A task as the calling user sees it: counts and flags for the task and each image, its likes and comments. */
    static JsonObject view(Call c, JsonObject t) {
        Store s = c.store();
        String me = Store.key(uid(c)), id = Store.key(t.get("id"));
        List<JsonObject> praises = s.find("workPraise", by("taskId", id)), comments = s.find("workComment", by("taskId", id));
        for (JsonElement e : t.getAsJsonArray("imgList")) {
            JsonObject img = e.getAsJsonObject();
            String imgId = Store.key(img.get("id"));
            int likes = 0, mineLike = 0, said = 0;
            for (JsonObject p : praises) if (imgId.equals(Store.key(p.get("imgId")))) { likes++; if (me.equals(Store.key(p.get("creatorId")))) mineLike = 1; }
            for (JsonObject m : comments) if (imgId.equals(Store.key(m.get("imgId")))) said++;
            img.addProperty("taskId", id);
            img.addProperty("praiseNum", likes);
            img.addProperty("praiseFlag", mineLike);
            img.addProperty("commentNum", said);
            if (!img.has("thumbImgUrl")) img.add("thumbImgUrl", img.get("imgUrl"));
        }
        Map<String, JsonObject> likers = new LinkedHashMap<>();
        for (JsonObject p : praises) likers.putIfAbsent(Store.key(p.get("creatorId")), p);
        t.addProperty("praiseNum", likers.size());
        t.addProperty("praiseFlag", likers.containsKey(me) ? 1 : 0);
        t.addProperty("commentNum", comments.size());
        t.add("workPraiseList", StubServer.toJson(new ArrayList<>(likers.values())));
        t.add("workCommentList", StubServer.toJson(comments));
        t.addProperty("followFlag", s.find("workFollow", pair(me, Store.key(t.get("taskExecutorId")))).isEmpty() ? 0 : 1);
        JsonObject exec = s.get("user", t.get("taskExecutorId"));
        if (exec != null) {
            t.add("taskExecutorName", exec.get("name"));
            t.add("positionName", exec.get("positionName"));
            if (!t.has("orgName")) t.add("orgName", exec.get("orgName"));
            t.addProperty("avatar", Store.str(exec.get("avatar")));
        }
        return t;
    }

    // ---------------------------------------------------------------- likes, comments, follows

    /** {@code id} names an image (a like on that image) or a task (a like on the task). */
    static Object praise(Call c, boolean add) {
        Store s = c.store();
        synchronized (s) {
            String id = c.str("id");
            JsonObject t = null;
            String imgId = null;
            for (JsonObject w : s.coll("work").values()) {
                for (JsonElement e : w.getAsJsonArray("imgList"))
                    if (Store.key(e.getAsJsonObject().get("id")).equals(id)) { t = w; imgId = id; }
                if (t == null && Store.key(w.get("id")).equals(id)) t = w;
            }
            if (t == null) return Reply.fail("500", Ops.NOT_FOUND);
            JsonObject key = by("taskId", Store.key(t.get("id")));
            key.add("creatorId", uid(c));
            List<JsonObject> had = new ArrayList<>();
            for (JsonObject p : s.find("workPraise", key)) if (imgId == null || imgId.equals(Store.key(p.get("imgId")))) had.add(p);
            if (!add) { for (JsonObject p : had) s.remove("workPraise", p.get("id")); return null; }
            if (!had.isEmpty()) return null;
            JsonObject p = stamp(c, key);
            if (imgId != null) p.addProperty("imgId", Long.parseLong(imgId));
            s.insert("workPraise", p);
            notice(c, t, 3, "赞了你的动态", "");
            return null;
        }
    }

    static Object comment(Call c) {
        Store s = c.store();
        synchronized (s) {
            String content = c.str("content").trim();
            if (content.isEmpty()) return Reply.fail("500", "评论内容不能为空");
            JsonObject t = task(s, c.str("taskId"));
            if (t == null) return Reply.fail("500", Ops.NOT_FOUND);
            JsonObject m = stamp(c, by("taskId", Store.key(t.get("id"))));
            if (!c.str("imgId").isEmpty()) m.addProperty("imgId", Long.parseLong(c.str("imgId")));
            m.addProperty("content", content);
            m.add("projectId", t.get("projectId"));
            s.insert("workComment", m);
            notice(c, t, 5, "评论了你的动态", content);
            return null;
        }
    }

    static Object follow(Call c, boolean add) {
        Store s = c.store();
        synchronized (s) {
            String who = c.str("userId"), me = Store.key(uid(c));
            JsonObject other = s.get("user", who);
            if (other == null) return Reply.fail("500", "用户不存在");
            List<JsonObject> had = s.find("workFollow", pair(me, who));
            if (!add) { for (JsonObject f : had) s.remove("workFollow", f.get("id")); return null; }
            if (me.equals(who)) return Reply.fail("500", "不能关注自己");
            if (!had.isEmpty()) return null;
            JsonObject f = stamp(c, pair(me, who));
            f.addProperty("followId", Long.parseLong(who));
            s.insert("workFollow", f);
            return null;
        }
    }

    /**
     * The people on the other side of the caller's follows ({@code me} = creatorId: whom I follow;
     * {@code me} = followId: my fans), each shown as {@code followId}, {@code followName}, position,
     * organisation and avatar.
     */
    static List<JsonObject> people(Call c, String meKey, String otherKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : mine(c, "workFollow", meKey)) {
            JsonObject other = c.store().get("user", f.get(otherKey));
            if (other == null) continue;
            f.addProperty("followId", Long.parseLong(Store.key(other.get("id"))));
            f.add("followName", other.get("name"));
            f.add("positionName", other.get("positionName"));
            f.add("orgName", other.get("orgName"));
            f.addProperty("avatar", Store.str(other.get("avatar")));
            out.add(f);
        }
        Collections.reverse(out);
        return out;
    }

    static Object myData(Call c) {
        Store s = c.store();
        String me = Store.key(uid(c));
        int works = 0, likes = 0, said = 0;
        for (JsonObject t : s.all("work"))
            if (me.equals(Store.key(t.get("taskExecutorId")))) {
                works++;
                likes += s.find("workPraise", by("taskId", Store.key(t.get("id")))).size();
                said += s.find("workComment", by("taskId", Store.key(t.get("id")))).size();
            }
        JsonObject o = new JsonObject();
        o.addProperty("workNum", works);
        o.addProperty("praiseNum", likes);
        o.addProperty("commentNum", said);
        o.addProperty("followNum", mine(c, "workFollow", "creatorId").size());
        o.addProperty("fansNum", mine(c, "workFollow", "followId").size());
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Tells the poster of {@code t} about a like or comment (not when they act on their own post). */
    static void notice(Call c, JsonObject t, int type, String typeName, String info) {
        if (Store.key(t.get("taskExecutorId")).equals(Store.key(uid(c)))) return;
        JsonObject r = stamp(c, by("taskId", Store.key(t.get("id"))));
        r.add("noticeId", t.get("taskExecutorId"));
        r.addProperty("type", type);
        r.addProperty("typeName", typeName);
        r.addProperty("info", info);
        r.addProperty("isRead", 0);
        JsonObject u = c.user();
        if (u != null) { r.add("positionId", u.get("positionId")); r.add("positionName", u.get("positionName")); }
        c.store().insert("workRecord", r);
    }

    static List<JsonObject> unread(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : mine(c, "workRecord", "noticeId")) if (!"1".equals(Store.key(r.get("isRead")))) out.add(r);
        return out;
    }

    /** Copies of the records of {@code coll} whose {@code key} is the calling user. */
    static List<JsonObject> mine(Call c, String coll, String key) {
        return c.store().find(coll, by(key, Store.key(uid(c))));
    }

    static JsonObject task(Store s, String id) {
        return id.isEmpty() ? null : s.get("work", id);
    }

    static JsonElement uid(Call c) {
        JsonObject u = c.user();
        return u == null ? new com.google.gson.JsonPrimitive(0) : new com.google.gson.JsonPrimitive(Long.parseLong(Store.key(u.get("id"))));
    }

    /** A new record carrying {@code base}, the caller as creator and the time. */
    static JsonObject stamp(Call c, JsonObject base) {
        JsonObject r = base.deepCopy();
        JsonObject u = c.user();
        r.add("creatorId", uid(c));
        r.add("creatorName", u == null ? null : u.get("name"));
        r.addProperty("createTime", Store.now());
        r.addProperty("delFlag", 0);
        r.addProperty("tenantId", 1);
        return r;
    }

    static JsonObject by(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    static JsonObject pair(String creator, String follow) {
        JsonObject o = by("creatorId", creator);
        o.addProperty("followId", follow);
        return o;
    }
}
