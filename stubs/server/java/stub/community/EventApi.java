package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stub.community.CommunityServer.Req;

/**
 * restV101/activity/*: each community's events (db "activities") with their sign-ups ("enrolls"), likes (resident ids)
 * and comments. A time in the data may be given from today as "+days HH:mm:ss" (or "-days ...").
 */
final class EventApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void add(CommunityServer s) {
        s.on("restV101/activity/queryActivityList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("activities")) {
                if (str(e.getAsJsonObject(), "community_id").equals(str(r.resident, "community_id"))) list.add(event(e.getAsJsonObject(), r));
            }
            JsonObject o = ok();
            o.add("data", list);
            return o;
        });
        s.on("restV101/activity/queryActivityDetails", true, r -> {
            JsonObject o = ok();
            o.add("data", event(activity(s, r), r));
            return o;
        });
        s.on("restV101/activity/activityApply", true, r -> {
            JsonObject a = activity(s, r);
            JsonArray enrolls = a.getAsJsonArray("enrolls");
            if (ended(a)) throw refuse("活动已结束");
            if (LocalDateTime.now().isAfter(LocalDateTime.parse(time(a, "enroll_end_time"), TIME))) throw refuse("报名已截止");
            if (enrolled(a, me(r))) throw refuse("您已报名");
            if (enrolls.size() >= a.get("enroll_limit").getAsInt()) throw refuse("报名人数已满");
            JsonObject enroll = new JsonObject();
            enroll.addProperty("resident_id", me(r));
            enroll.addProperty("enroll_remark", r.s("enroll_remark"));
            enroll.addProperty("enroll_time", LocalDateTime.now().format(TIME));
            enrolls.add(enroll);
            return ok();
        });
        // likeType 1 likes, 0 takes the like back; data: the count of likes
        s.on("restV101/activity/activityLike", true, r -> {
            JsonObject a = activity(s, r);
            JsonArray likes = a.getAsJsonArray("likes");
            likes.remove(new JsonPrimitive(me(r)));
            if ("1".equals(r.s("likeType"))) likes.add(me(r));
            JsonObject o = ok();
            o.addProperty("data", String.valueOf(likes.size()));
            return o;
        });
        s.on("restV101/activity/activityCommentList", true, r -> {
            JsonArray list = new JsonArray();
            JsonArray comments = activity(s, r).getAsJsonArray("comments");
            for (int i = comments.size() - 1; i >= 0; i--) list.add(comments.get(i));
            JsonObject o = ok();
            o.add("data", list);
            return o;
        });
        s.on("restV101/activity/activityComment", true, r -> {
            JsonObject a = activity(s, r);
            String text = r.s("comment");
            if (text == null || text.trim().isEmpty()) throw refuse("评论不能为空");
            JsonObject user = s.find("users", "mobile_no", str(r.resident, "mobile_no"));
            String name = user == null ? null : str(user, "nick_name");
            JsonObject comment = new JsonObject();
            comment.addProperty("user_name", name != null ? name : str(r.resident, "mobile_no"));
            comment.addProperty("comment", text.trim());
            comment.addProperty("comment_time", LocalDateTime.now().format(TIME));
            a.getAsJsonArray("comments").add(comment);
            return ok();
        });
    }

    private static String me(Req r) {
        return str(r.resident, "resident_id");
    }

    private static JsonObject activity(CommunityServer s, Req r) {
        JsonObject a = s.find("activities", "id", String.valueOf(r.s("activity_id")), "community_id", str(r.resident, "community_id"));
        if (a == null) throw refuse("活动不存在");
        return a;
    }

    /** The event as the app reads it, seen by the caller. */
    private static JsonObject event(JsonObject a, Req r) {
        JsonObject e = new JsonObject();
        for (String k : new String[] {"id", "activity_name", "activity_img", "activity_content", "address", "sponsor", "enroll_limit"}) e.add(k, a.get(k));
        for (String k : new String[] {"begin_time", "end_time", "enroll_end_time"}) e.addProperty(k, time(a, k));
        e.addProperty("enrollCount", String.valueOf(a.getAsJsonArray("enrolls").size()));
        e.addProperty("commentCount", String.valueOf(a.getAsJsonArray("comments").size()));
        e.addProperty("likeCount", String.valueOf(a.getAsJsonArray("likes").size()));
        e.addProperty("is_like", a.getAsJsonArray("likes").contains(new JsonPrimitive(me(r))));
        e.addProperty("is_enroll", enrolled(a, me(r)));
        e.addProperty("is_end", ended(a));
        return e;
    }

    private static boolean enrolled(JsonObject a, String residentId) {
        for (JsonElement e : a.getAsJsonArray("enrolls")) {
            if (residentId.equals(str(e.getAsJsonObject(), "resident_id"))) return true;
        }
        return false;
    }

    private static boolean ended(JsonObject a) {
        return LocalDateTime.parse(time(a, "end_time"), TIME).isBefore(LocalDateTime.now());
    }

    /** The time under key, with "+days HH:mm:ss" counted from today. */
    private static String time(JsonObject a, String key) {
        String v = str(a, key);
        if (v == null || !v.matches("[+-]\\d+ .*")) return v;
        String[] p = v.split(" ", 2);
        return LocalDate.now().plusDays(Integer.parseInt(p[0])) + " " + p[1];
    }
}
