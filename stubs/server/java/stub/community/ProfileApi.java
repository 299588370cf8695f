package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;
import static stub.community.FaultApi.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stub.community.CommunityServer.Req;

/**
 * The "mine" tab's endpoints: profiles (on db "users": sex, profession, interest, icon_url), the rooms of
 * one phone (its resident records) and switching between them, sub-accounts of an owner's room (the
 * room's other records; child_state "0" = removed), one's posts and collections, feedback (db
 * "feedbacks") and the houses' hand-over (db "mine_houses"). Seeds the "mine_*" lists of its data file
 * into users, residents, reserved, infos and info_responses.
 */
public final class ProfileApi {

    private static final String[] ROOM = {"community_id", "building_no", "unit_no", "room_no"};
    private static final String[] PROFILE = {"nick_name", "sex", "profession", "interest", "icon_url"};

    static void add(CommunityServer s) {
        String[][] seeds = {{"mine_users", "users"}, {"mine_residents", "residents"}, {"mine_reserved", "reserved"},
                {"mine_infos", "infos"}, {"mine_responses", "info_responses"}};
        for (String[] k : seeds) s.list(k[1]).addAll(s.list(k[0]));

        // rest/resident/queryResidentInfo is EstateApi's; it adds profile() to its answer
        s.on("rest/resident/modifyResidentBaseInfo", true, r -> {
            String nick = r.s("nick_name");
            if (empty(nick) || nick.trim().length() < 2 || nick.matches("[0-9]*")) throw refuse("昵称至少两个字，且不能全是数字");
            if (r.s("sex") != null && !r.s("sex").matches("[12]?")) throw refuse("性别不正确");
            JsonObject user = user(s, r.resident);
            user.addProperty("nick_name", nick.trim());
            for (String k : new String[] {"sex", "profession", "interest"}) {
                if (r.s(k) != null) user.addProperty(k, r.s(k).trim());
            }
            List<byte[]> icon = FaultApi.images(r.files.get("icon"));
            if (!icon.isEmpty()) user.addProperty("icon_url", s.upload("icon", icon.get(0)));
            return ok();
        });
        s.on("rest/resident/queryUserInfo", true, r -> {
            JsonObject other = r.s("user_id") == null ? null : s.find("residents", "resident_id", r.s("user_id"));
            if (other == null) throw refuse("用户不存在");
            JsonObject user = user(s, other), o = ok();
            for (String k : PROFILE) o.addProperty(k, value(user, k));
            o.add("info_list", posts(s, r.resident, i -> str(other, "resident_id").equals(str(i, "resident_id")), r.s("info_type_id")));
            return o;
        });
        s.on("rest/resident/switchEstates", true, r -> {
            JsonObject target = null;
            for (JsonObject e : rooms(s, r.resident)) {
                boolean match = true;
                for (String k : ROOM) match &= String.valueOf(str(e, k)).equals(r.s(k));
                if (match) target = e;
            }
            if (target == null) throw refuse("您未认证该房屋");
            JsonObject data = ResidentApi.signIn(s, target), o = ok();
            data.remove("errorCode");
            data.remove("errorMsg");
            o.add("data", data);
            return o;
        });
        // only a room not yet certified may be changed, to one of its community's rooms
        s.on("rest/resident/modifyResidentRoomInfo", true, r -> {
            if (r.resident.get("certification").getAsInt() == 1) throw refuse("已认证的房屋不能修改");
            boolean found = false;
            for (JsonElement b : CommunityApi.community(s, str(r.resident, "community_id")).getAsJsonArray("building_list")) {
                if (!str(b.getAsJsonObject(), "building_no").equals(r.s("building_no"))) continue;
                for (JsonElement u : b.getAsJsonObject().getAsJsonArray("unit_nos")) {
                    found |= str(u.getAsJsonObject(), "unit_no").equals(r.s("unit_no"))
                            && u.getAsJsonObject().getAsJsonArray("room_nos").contains(new JsonPrimitive(String.valueOf(r.s("room_no"))));
                }
            }
            if (!found) throw refuse("房屋不存在");
            CommunityServer.copy(r, r.resident, "building_no", "unit_no", "room_no");
            return ok();
        });
        // the app names the room by room_no alone: the first other room of the phone with that number
        s.on("restV101/deleteCommunitySwitch/delete", true, r -> {
            for (JsonObject e : rooms(s, r.resident)) {
                if (str(e, "room_no").equals(r.s("room_id"))) {
                    s.list("residents").remove(e);
                    return ok();
                }
            }
            throw refuse("房间不存在");
        });
        s.on("rest/friends/queryChildList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : children(s, r.resident)) {
                if (!state(c).equals(r.s("child_state") == null ? "1" : r.s("child_state"))) continue;
                JsonObject item = new JsonObject();
                item.add("child_id", c.get("resident_id"));
                item.addProperty("nick_name", value(user(s, c), "nick_name"));
                item.add("mobile_no", c.get("mobile_no"));
                item.add("identity", c.get("identity"));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("data", list);
            return o;
        });
        // type 0 removes the sub-account, 1 restores it
        s.on("rest/friends/reEffective", true, r -> {
            if (!String.valueOf(r.s("type")).matches("[01]")) throw refuse("操作类型不正确");
            for (JsonObject c : children(s, r.resident)) {
                if (str(c, "resident_id").equals(r.s("child_id"))) {
                    c.addProperty("child_state", "1".equals(r.s("type")) ? "1" : "0");
                    return ok();
                }
            }
            throw refuse("该账户不存在");
        });
        // query_type 1: the caller's posts, 3: the posts the caller collected; info_type narrows either
        s.on("rest/info/queryInfoResidentList", true, r -> {
            String me = str(r.resident, "resident_id"), query = String.valueOf(r.s("query_type"));
            if (!query.matches("[13]")) throw refuse("查询类型不正确");
            JsonArray found = posts(s, r.resident, "1".equals(query) ? i -> me.equals(str(i, "resident_id"))
                    : i -> i.has("collections") && i.getAsJsonArray("collections").contains(new JsonPrimitive(me)), r.s("info_type"));
            int start = num(r.s("start"), 0), count = num(r.s("count"), 20);
            JsonArray list = new JsonArray();
            for (int i = start; i < found.size() && i < start + count; i++) list.add(found.get(i));
            JsonObject o = ok();
            o.add("info_list", list);
            o.addProperty("total_count", found.size());
            return o;
        });
        s.on("rest/app/feedback", true, r -> {
            if (empty(r.s("content"))) throw refuse("反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.add("resident_id", r.resident.get("resident_id"));
            CommunityServer.copy(r, f, "content", "version");
            f.addProperty("create_time", LocalDateTime.now().format(InfoApi.TIME));
            s.list("feedbacks").add(f);
            return ok();
        });
    }

    /** Publishes a version of the app (getBundleAppInfo's app_list "1"), e.g. a newer one whose update the app should offer. */
    public static synchronized void publishApp(CommunityServer s, int versionCode, String versionName, String content) {
        JsonObject app = s.db.getAsJsonObject("app_list").getAsJsonObject("1");
        app.addProperty("version_code", versionCode);
        app.addProperty("version_name", versionName);
        app.addProperty("content", content);
    }

    /** The room's householder as the property registered it, for a certified record; else "". */
    static String householder(CommunityServer s, JsonObject resident) {
        JsonObject owner = certified(resident) ? s.find("reserved", pairs(resident)) : null;
        return owner == null ? "" : str(owner, "human_name");
    }

    /** Adds the account's profile, its completeness, the room's hand-over and the phone's other rooms (extra_estates) to o. */
    static void profile(CommunityServer s, JsonObject resident, JsonObject o) {
        JsonObject user = user(s, resident);
        int filled = 0;
        for (String k : PROFILE) {
            o.addProperty(k, value(user, k));
            if (!value(user, k).isEmpty()) filled++;
        }
        o.addProperty("info_complexity", String.valueOf(filled * 100 / PROFILE.length));
        JsonObject house = certified(resident) ? s.find("mine_houses", pairs(resident)) : null;
        o.addProperty("hand_over_house_time", house == null ? "" : value(house, "hand_over_house_time"));
        o.addProperty("hand_over_house_status", house == null ? "" : value(house, "hand_over_house_status"));
        JsonArray extra = new JsonArray();
        for (JsonObject e : rooms(s, resident)) {
            JsonObject item = new JsonObject();
            item.addProperty("human_name", householder(s, e));
            item.add("mobile_no", e.get("mobile_no"));
            for (String k : ROOM) item.add(k, e.get(k));
            item.addProperty("community_name", ResidentApi.communityName(s, e));
            extra.add(item);
        }
        o.add("extra_estates", extra);
    }

    private static JsonObject user(CommunityServer s, JsonObject resident) {
        JsonObject user = s.find("users", "mobile_no", str(resident, "mobile_no"));
        if (user == null) throw refuse("用户不存在");
        return user;
    }

    private static String value(JsonObject o, String k) {
        return str(o, k) == null ? "" : str(o, k);
    }

    private static boolean certified(JsonObject resident) {
        return resident.has("room_no") && resident.get("certification").getAsInt() == 1;
    }

    private static String state(JsonObject resident) {
        return str(resident, "child_state") == null ? "1" : str(resident, "child_state");
    }

    private static String[] pairs(JsonObject resident) {
        String[] p = new String[ROOM.length * 2];
        for (int i = 0; i < ROOM.length; i++) {
            p[2 * i] = ROOM[i];
            p[2 * i + 1] = String.valueOf(str(resident, ROOM[i]));
        }
        return p;
    }

    /** The phone's other certified rooms that are in use (not a removed sub-account). */
    private static List<JsonObject> rooms(CommunityServer s, JsonObject resident) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement e : s.list("residents")) {
            JsonObject o = e.getAsJsonObject();
            if (o != resident && str(o, "mobile_no").equals(str(resident, "mobile_no")) && certified(o) && state(o).equals("1")) rooms.add(o);
        }
        return rooms;
    }

    /** The other accounts of an owner's room; refused to anyone but the room's owner. */
    private static List<JsonObject> children(CommunityServer s, JsonObject resident) {
        if (!certified(resident) || !"1".equals(str(resident, "identity"))) throw refuse("只有业主可以管理房下账户");
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement e : s.list("residents")) {
            JsonObject o = e.getAsJsonObject();
            boolean same = o != resident && certified(o) && !"1".equals(str(o, "identity"));
            for (String k : ROOM) same &= String.valueOf(str(o, k)).equals(str(resident, k));
            if (same) children.add(o);
        }
        return children;
    }

    /** The posts matching `which`, of info_type (or any) when given, newest first, as the caller sees them. */
    private static JsonArray posts(CommunityServer s, JsonObject caller, Predicate<JsonObject> which, String infoType) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("infos")) {
            JsonObject i = e.getAsJsonObject();
            if (which.test(i) && (empty(infoType) || InfoApi.under(s, str(i, "info_type_id"), infoType))) found.add(i);
        }
        found.sort(Comparator.comparing((JsonObject i) -> str(i, "create_time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject i : found) list.add(InfoApi.view(s, i, caller));
        return list;
    }

    private static int num(String v, int otherwise) {
        return v != null && v.matches("\\d+") ? Integer.parseInt(v) : otherwise;
    }
}
