package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import stub.community.CommunityServer.Req;

/**
 * The home and housekeeper tabs: each community's housekeepers (db "housekeepers"), grid keepers (db "gridkeepers"),
 * party members (db "party_members") and service phones (db "phone_list"), the community's details, and move-in:
 * the guide (db "join_guide"), the agreements (db "join_agreements") and the forms sent (db "joins", one a resident).
 */
final class HomeApi {

    private static final String[][] JOIN_FIELDS = {{"resident_name", "姓名"}, {"sex", "性别"}, {"mobile", "电话"},
            {"id_card", "身份证号码"}, {"address", "住址"}, {"covered_area", "建筑面积"}, {"work_unit", "工作单位"},
            {"contact_phone", "紧急联系人电话"}};

    static void add(CommunityServer s) {
        s.on("rest/housekeeper/getHouseKeeper", true, r -> ofCommunity(s, r, "housekeepers", "list"));
        s.on("rest/gridkeeper/getGridkeeper", true, r -> ofCommunity(s, r, "gridkeepers", "list"));
        s.on("restV101/partymember/queryPartyMemberList", true, r -> ofCommunity(s, r, "party_members", "data"));
        s.on("rest/phoneList/list", true, r -> ofCommunity(s, r, "phone_list", "data"));
        s.on("rest/community/queryCommunityDetail", true, r -> {
            JsonObject c = CommunityApi.community(s, str(r.resident, "community_id"));
            JsonObject o = ok();
            for (String k : new String[] {"community_name", "address", "phone_no", "community_desc", "img", "lat", "lng"}) o.add(k, c.get(k));
            return o;
        });
        s.on("rest/community/getJoinGuide", true, r -> {
            JsonObject o = ok();
            o.add("data", s.db.get("join_guide"));
            return o;
        });
        s.on("restV101/join/queryJoinAgreementList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("join_agreements")) {
                JsonObject item = new JsonObject();
                item.add("agreement_id", e.getAsJsonObject().get("agreement_id"));
                item.add("agreement_title", e.getAsJsonObject().get("agreement_title"));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("data", list);
            return o;
        });
        s.on("restV101/join/queryJoinAgreementDetail", true, r -> {
            JsonObject a = s.find("join_agreements", "agreement_id", String.valueOf(r.s("agreement_id")));
            if (a == null) throw refuse("协议不存在");
            JsonObject o = ok();
            o.add("data", a.get("agreement_content"));
            return o;
        });
        // is_join 0: the form is still to be filled; 1: line is the page of the form sent
        s.on("restV101/join/showPage", true, r -> {
            JsonObject join = s.find("joins", "resident_id", str(r.resident, "resident_id"));
            JsonObject data = new JsonObject();
            data.addProperty("is_join", join == null ? 0 : 1);
            data.addProperty("line", join == null ? "" : "join/joinInfo.html?join_id=" + str(join, "join_id"));
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        // multipart: params (the form, familyList and carList as JSON), imgBase (the owner's photo) and imgs (one photo
        // a family member), each as int count, then int length and bytes per image
        s.on("restV101/join/saveJoin", true, r -> {
            if (s.find("joins", "resident_id", str(r.resident, "resident_id")) != null) throw refuse("您已提交入伙信息");
            JsonObject join = new JsonObject();
            for (String[] f : JOIN_FIELDS) {
                if (FaultApi.empty(r.s(f[0]))) throw refuse(f[1] + "不能为空");
                join.addProperty(f[0], r.s(f[0]).trim());
            }
            JsonArray family = array(r.p.get("familyList")), cars = array(r.p.get("carList"));
            if (family.size() == 0) throw refuse("请添加至少一位家庭成员");
            if (family.size() > 7) throw refuse("家庭成员最多添加7人");
            if (cars.size() > 4) throw refuse("车辆信息最多添加4辆");
            List<byte[]> owner = FaultApi.images(r.files.get("imgBase")), photos = FaultApi.images(r.files.get("imgs"));
            if (owner.isEmpty()) throw refuse("业主照片不能为空");
            if (photos.size() != family.size()) throw refuse("成员照片不完整");
            for (JsonElement m : family) {
                if (empty(m, "familymember_name") || empty(m, "familymember_sex") || empty(m, "familymember_mobile")
                        || empty(m, "familymember_relation")) throw refuse("家庭成员信息不完整");
            }
            for (JsonElement c : cars) {
                if (empty(c, "car_name") || empty(c, "car_number")) throw refuse("车辆信息不完整");
            }
            for (int i = 0; i < family.size(); i++) {
                family.get(i).getAsJsonObject().addProperty("familymember_img", s.upload("join", photos.get(i)));
            }
            join.addProperty("join_id", s.newId());
            join.add("resident_id", r.resident.get("resident_id"));
            join.add("community_id", r.resident.get("community_id"));
            join.addProperty("resident_img", s.upload("join", owner.get(0)));
            join.add("familyList", family);
            join.add("carList", cars);
            s.list("joins").add(join);
            return ok();
        });
    }

    /** The items of db list `name` that belong to the caller's community, under `key`. */
    private static JsonObject ofCommunity(CommunityServer s, Req r, String name, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list(name)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (!String.valueOf(str(item, "community_id")).equals(str(r.resident, "community_id"))) continue;
            item.remove("community_id");
            list.add(item);
        }
        JsonObject o = ok();
        o.add(key, list);
        return o;
    }

    private static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        return e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    private static boolean empty(JsonElement o, String name) {
        return FaultApi.empty(str(o.getAsJsonObject(), name));
    }
}
