package stub.community;

import static stub.community.CommunityServer.copy;
import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.community.CommunityServer.Req;

/**
 * rest/resident/* and rest/friends/*: accounts (db "users": phone, password, nick_name), their
 * resident records (db "residents": one per phone and room, with certification and identity),
 * the rooms' reserved owner phones (db "reserved"), captchas and tokens.
 */
final class ResidentApi {

    private static final String[] ROOM = {"community_id", "building_no", "unit_no", "room_no"};

    static void add(CommunityServer s) {
        s.on("rest/resident/getCaptcha", false, r -> {
            String phone = r.s("mobile_no"), type = r.s("captcha_type");
            if (phone == null || !phone.matches("1\\d{10}")) throw refuse("手机号格式不正确");
            boolean known = s.find("users", "mobile_no", phone) != null;
            if (known && ("01".equals(type) || "20".equals(type))) throw refuse("该手机号已注册");
            if (!known && ("02".equals(type) || "04".equals(type))) throw refuse("该手机号未注册");
            s.issueCaptcha(phone, type);
            return ok();
        });
        s.on("rest/resident/login", false, r -> {
            String phone = r.s("mobile_no");
            JsonObject user = user(s, phone);
            if ("2".equals(r.s("login_type"))) {
                s.useCaptcha(phone, "02", r.s("password"));
            } else if (!str(user, "password").equals(r.s("password"))) {
                throw refuse("密码错误");
            }
            return signIn(s, s.find("residents", "mobile_no", phone));
        });
        s.on("rest/resident/register", false, r -> {
            // a phone the property reserved as a room's owner in this community registers as that owner
            JsonObject owner = s.find("reserved", "community_id", r.s("community_id"), "mobile_no", r.s("mobile_no"));
            JsonObject resident = newUser(s, r, "01");
            if (owner != null) {
                bind(resident, owner, "1", null);
            } else {
                copy(r, resident, ROOM);
                resident.addProperty("certification", 0);
                resident.addProperty("identity", "");
            }
            return signIn(s, resident);
        });
        s.on("rest/friends/register", false, r -> {
            JsonObject owner = reserved(s, r, "1".equals(r.s("identity")) ? r.s("mobile_no") : null);
            JsonObject resident = newUser(s, r, "20");
            bind(resident, owner, r.s("identity"), r.s("role_id"));
            return signIn(s, resident);
        });
        s.on("rest/resident/queryCertificationInfo", false, r -> {
            JsonObject owner = s.find("reserved", pairs(r));
            JsonObject o = ok();
            o.addProperty("mobile_no", owner == null ? "" : str(owner, "mobile_no"));
            o.addProperty("human_name", owner == null ? "" : str(owner, "human_name"));
            return o;
        });
        s.on("rest/friends/validatePhone", false, r -> {
            reserved(s, r, r.s("mobile_no"));
            return ok();
        });
        s.on("rest/friends/visitorBinding", true, r -> {
            JsonObject owner = reserved(s, r, r.s("owner_mobile_no"));
            return certify(s, r.resident, owner, r.s("identity"), r.s("role_id"));
        });
        s.on("rest/resident/certification", true, r -> {
            JsonObject owner = reserved(s, r, r.s("mobile_no"));
            s.useCaptcha(r.s("mobile_no"), "03", r.s("captcha"));
            return certify(s, r.resident, owner, "1", null);
        });
        s.on("rest/resident/modifyPassword", true, r -> {
            String phone = str(r.resident, "mobile_no");
            JsonObject user = user(s, phone);
            if ("2".equals(r.s("modify_type"))) {
                s.useCaptcha(phone, "04", r.s("password"));
            } else if (!str(user, "password").equals(r.s("password"))) {
                throw refuse("原密码错误");
            }
            user.addProperty("password", r.s("new_password"));
            return ok();
        });
    }

    private static JsonObject user(CommunityServer s, String phone) {
        JsonObject user = phone == null ? null : s.find("users", "mobile_no", phone);
        if (user == null) throw refuse("该手机号未注册");
        return user;
    }

    /** A new account and its first resident record, once the captcha of that type matches. */
    private static JsonObject newUser(CommunityServer s, Req r, String captchaType) {
        String phone = r.s("mobile_no");
        if (s.find("users", "mobile_no", phone) != null) throw refuse("该手机号已注册");
        s.useCaptcha(phone, captchaType, r.s("captcha"));
        JsonObject user = new JsonObject();
        copy(r, user, "mobile_no", "password", "nick_name");
        s.list("users").add(user);
        JsonObject resident = new JsonObject();
        resident.addProperty("resident_id", s.newId());
        resident.addProperty("mobile_no", phone);
        s.list("residents").add(resident);
        return resident;
    }

    private static String[] pairs(Req r) {
        String[] p = new String[ROOM.length * 2];
        for (int i = 0; i < ROOM.length; i++) {
            p[2 * i] = ROOM[i];
            p[2 * i + 1] = String.valueOf(r.s(ROOM[i]));
        }
        return p;
    }

    /** The room's reserved owner; refused when the room has none or (if phone is given) another phone. */
    private static JsonObject reserved(CommunityServer s, Req r, String phone) {
        JsonObject owner = s.find("reserved", pairs(r));
        if (owner == null) throw refuse("该房屋未登记业主信息");
        if (phone != null && !phone.equals(str(owner, "mobile_no"))) throw refuse("手机号与物业预留手机号不一致");
        return owner;
    }

    private static void bind(JsonObject resident, JsonObject room, String identity, String roleId) {
        for (String k : ROOM) resident.add(k, room.get(k));
        resident.addProperty("certification", 1);
        resident.addProperty("identity", identity);
        if (roleId != null) resident.addProperty("role_id", roleId);
    }

    /** Certifies the caller's uncertified record, or adds the room as a further record of the same phone. */
    private static JsonObject certify(CommunityServer s, JsonObject resident, JsonObject room, String identity, String roleId) {
        String phone = str(resident, "mobile_no");
        JsonObject target = resident;
        if (resident.get("certification").getAsInt() == 1) {
            if (s.find("residents", "mobile_no", phone, "community_id", str(room, "community_id"), "building_no", str(room, "building_no"),
                    "unit_no", str(room, "unit_no"), "room_no", str(room, "room_no")) != null) throw refuse("您已认证该房屋");
            target = new JsonObject();
            target.addProperty("resident_id", s.newId());
            target.addProperty("mobile_no", phone);
            s.list("residents").add(target);
        }
        bind(target, room, identity, roleId);
        JsonObject o = ok();
        o.add("community_id", target.get("community_id"));
        o.addProperty("community_name", communityName(s, target));
        return o;
    }

    /** What login, registration and switching answer: a new token and the resident record's session fields. */
    static JsonObject signIn(CommunityServer s, JsonObject resident) {
        JsonObject o = ok();
        String phone = str(resident, "mobile_no");
        int count = 0;
        for (JsonElement e : s.list("residents")) {
            if (phone.equals(str(e.getAsJsonObject(), "mobile_no"))) count++;
        }
        o.addProperty("token", s.issueToken(resident));
        o.addProperty("resident_id", str(resident, "resident_id"));
        o.addProperty("resident_count", String.valueOf(count));
        o.addProperty("community_id", str(resident, "community_id"));
        o.addProperty("community_name", communityName(s, resident));
        o.addProperty("certification", resident.get("certification").getAsInt());
        o.addProperty("identity", str(resident, "identity"));
        return o;
    }

    static String communityName(CommunityServer s, JsonObject resident) {
        String id = str(resident, "community_id");
        JsonObject c = id == null ? null : s.find("communities", "community_id", id);
        return c == null ? "" : str(c, "community_name");
    }
}
