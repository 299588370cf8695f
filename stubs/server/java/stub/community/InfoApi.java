package stub.community;

import static stub.community.CommunityServer.copy;
import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;
import static stub.community.FaultApi.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stub.community.CommunityServer.Req;

/**
 * rest/info/*: information types (db "info_type_list", a tree by child_list, with the deeper types of
 * "info_subtypes" grafted in), the posts of each (db "infos", plus "info_seed"), with their likes and
 * collections (resident ids), responses (db "info_responses") and reports (db "info_informs").
 * A post lists under its own type and every type above it; images are kept as uploads.
 */
final class InfoApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void add(CommunityServer s) {
        for (JsonElement e : s.list("info_subtypes")) {
            JsonObject parent = type(s.list("info_type_list"), str(e.getAsJsonObject(), "parent_id"));
            if (!parent.has("child_list")) parent.add("child_list", new JsonArray());
            parent.getAsJsonArray("child_list").add(e);
        }
        s.list("infos").addAll(s.list("info_seed"));

        s.on("rest/info/queryInfoType", true, r -> {
            JsonObject o = ok();
            o.add("info_type_list", s.list("info_type_list"));
            return o;
        });
        // info_typename: the forum's category (SelectTypeAct's index); 5 is NeighborFragment's "all"
        s.on("rest/info/queryInfoList", true, r -> {
            String type = r.s("info_type_id"), category = r.s("info_typename");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("infos")) {
                JsonObject info = e.getAsJsonObject();
                if (under(s, str(info, "info_type_id"), type) && here(info, r.resident)
                        && (category == null || "5".equals(category) || category.equals(str(info, "info_typename")))) found.add(info);
            }
            found.sort(Comparator.comparing((JsonObject i) -> str(i, "create_time")).reversed());
            int start = num(r.s("start"), 0), count = num(r.s("count"), 20);
            JsonArray list = new JsonArray();
            for (int i = start; i < found.size() && i < start + count; i++) list.add(view(s, found.get(i), r.resident));
            JsonObject o = ok();
            o.add("info_list", list);
            o.addProperty("total_count", found.size());
            return o;
        });
        s.on("rest/info/addInfo", true, r -> {
            checkFields(r);
            JsonObject info = new JsonObject();
            info.addProperty("info_id", s.newId());
            copy(r, info, "info_type_id", "info_typename", "title", "content", "mobile_no");
            info.addProperty("community_id", str(r.resident, "community_id"));
            info.addProperty("resident_id", str(r.resident, "resident_id"));
            info.addProperty("create_time", LocalDateTime.now().format(TIME));
            info.addProperty("imgs", String.join(",", uploads(s, r)));
            s.list("infos").add(info);
            JsonObject o = ok();
            o.add("info_id", info.get("info_id"));
            return o;
        });
        // imgs_index: the indexes of the old images kept, in order; the new ones come in imgs
        s.on("rest/info/modifyInfo", true, r -> {
            JsonObject info = own(s, r, info(s, r.s("info_id")));
            checkFields(r);
            String[] old = String.valueOf(str(info, "imgs")).split(",");
            List<String> imgs = new ArrayList<>();
            for (String i : String.valueOf(r.s("imgs_index")).split(",")) {
                if (i.matches("\\d+") && Integer.parseInt(i) < old.length && !old[Integer.parseInt(i)].isEmpty()) imgs.add(old[Integer.parseInt(i)]);
            }
            imgs.addAll(uploads(s, r));
            copy(r, info, "info_type_id", "title", "content", "mobile_no");
            info.addProperty("imgs", String.join(",", imgs));
            return ok();
        });
        s.on("rest/info/queryInfoDetail", true, r -> {
            JsonObject info = info(s, r.s("info_id"));
            JsonObject o = ok();
            view(s, info, r.resident).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            if ("1".equals(r.s("has_response"))) o.add("info_response_list", responses(s, str(info, "info_id")));
            return o;
        });
        s.on("rest/info/addInfoResponse", true, r -> {
            JsonObject info = info(s, r.s("info_id"));
            if (empty(r.s("content"))) throw refuse("评论内容不能为空");
            JsonObject resp = new JsonObject();
            resp.addProperty("info_response_id", s.newId());
            resp.add("info_id", info.get("info_id"));
            resp.addProperty("resident_id", str(r.resident, "resident_id"));
            resp.add("title", info.get("title"));
            resp.addProperty("content", r.s("content"));
            resp.addProperty("response_time", LocalDateTime.now().format(TIME));
            s.list("info_responses").add(resp);
            return ok();
        });
        // with info_id: that post's responses; else the caller's own responses under info_type (MyReplyAct)
        s.on("rest/info/queryInfoResponseList", true, r -> {
            JsonObject o = ok();
            if (r.s("info_id") != null) {
                o.add("info_response_list", responses(s, str(info(s, r.s("info_id")), "info_id")));
                return o;
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("info_responses")) {
                JsonObject resp = e.getAsJsonObject(), info = s.find("infos", "info_id", str(resp, "info_id"));
                if (info != null && str(r.resident, "resident_id").equals(str(resp, "resident_id"))
                        && under(s, str(info, "info_type_id"), r.s("info_type"))) list.add(responseView(s, resp));
            }
            o.add("info_response_list", list);
            return o;
        });
        // operate_type: 11 like, 10 unlike, 21 collect, 20 uncollect
        s.on("rest/info/operateInfo", true, r -> {
            JsonObject info = info(s, r.s("info_id"));
            String op = String.valueOf(r.s("operate_type"));
            if (!op.matches("[12][01]")) throw refuse("操作类型不正确");
            String key = op.startsWith("1") ? "agrees" : "collections";
            if (!info.has(key)) info.add(key, new JsonArray());
            JsonPrimitive me = new JsonPrimitive(str(r.resident, "resident_id"));
            info.getAsJsonArray(key).remove(me);
            if (op.endsWith("1")) info.getAsJsonArray(key).add(me);
            return ok();
        });
        s.on("rest/info/addInform", true, r -> {
            String id = str(info(s, r.s("info_id")), "info_id"), me = str(r.resident, "resident_id");
            if (s.find("info_informs", "info_id", id, "resident_id", me) != null) throw refuse("您已举报过该信息");
            JsonObject inform = new JsonObject();
            inform.addProperty("info_id", id);
            inform.addProperty("resident_id", me);
            inform.addProperty("create_time", LocalDateTime.now().format(TIME));
            s.list("info_informs").add(inform);
            return ok();
        });
        s.on("rest/info/deleteInformation", true, r -> delete(s, own(s, r, info(s, r.s("info_id")))));
        // FlxxDeleteAdapter: an own ad goes as above; one the caller collected (MyCollectionAct) leaves the collections
        s.on("rest/info/deleteInfo", true, r -> {
            JsonObject info = info(s, r.s("info_id"));
            JsonArray collections = info.getAsJsonArray("collections");
            boolean mine = str(r.resident, "resident_id").equals(str(info, "resident_id"));
            if (!mine && collections != null && collections.remove(new JsonPrimitive(str(r.resident, "resident_id")))) return ok();
            return delete(s, own(s, r, info));
        });
        s.on("rest/info/deleteResponse", true, r -> {
            String id = r.s("info_response_id");
            JsonObject resp = id == null ? null : s.find("info_responses", "info_response_id", id);
            if (resp == null) throw refuse("评论不存在");
            s.list("info_responses").remove(own(s, r, resp));
            return ok();
        });
    }

    /** The type of this id in the tree, or null. */
    static JsonObject type(JsonArray tree, String id) {
        if (tree == null) return null;
        for (JsonElement e : tree) {
            JsonObject t = e.getAsJsonObject();
            JsonObject found = t.get("info_type_id").getAsString().equals(id) ? t : type(t.getAsJsonArray("child_list"), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether type id is the queried type or below it. */
    static boolean under(CommunityServer s, String id, String queried) {
        while (id != null) {
            if (id.equals(queried)) return true;
            JsonObject t = type(s.list("info_type_list"), id);
            id = t == null ? null : str(t, "parent_id");
        }
        return false;
    }

    /** A post is seen in its own community only. */
    private static boolean here(JsonObject info, JsonObject resident) {
        return String.valueOf(str(resident, "community_id")).equals(str(info, "community_id"));
    }

    static JsonObject info(CommunityServer s, String id) {
        JsonObject info = id == null ? null : s.find("infos", "info_id", id);
        if (info == null) throw refuse("信息不存在或已删除");
        return info;
    }

    private static JsonObject own(CommunityServer s, Req r, JsonObject o) {
        if (!str(r.resident, "resident_id").equals(str(o, "resident_id"))) throw refuse("只能操作自己发布的内容");
        return o;
    }

    private static JsonObject delete(CommunityServer s, JsonObject info) {
        s.list("infos").remove(info);
        s.list("info_responses").asList().removeIf(e -> str(info, "info_id").equals(str(e.getAsJsonObject(), "info_id")));
        return ok();
    }

    private static void checkFields(Req r) {
        if (empty(r.s("info_type_id"))) throw refuse("请选择信息类型");
        if (empty(r.s("title"))) throw refuse("标题不能为空");
        if (empty(r.s("content"))) throw refuse("内容不能为空");
    }

    private static List<String> uploads(CommunityServer s, Req r) {
        List<String> urls = new ArrayList<>();
        for (byte[] img : FaultApi.images(r.files.get("imgs"))) urls.add(s.upload("info", img));
        return urls;
    }

    /** A post as the app's Info reads it, for this caller. */
    static JsonObject view(CommunityServer s, JsonObject info, JsonObject caller) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"info_id", "info_type_id", "title", "content", "imgs", "create_time", "mobile_no", "resident_id"}) {
            v.addProperty(k, str(info, k) == null ? "" : str(info, k));
        }
        JsonObject type = type(s.list("info_type_list"), str(info, "info_type_id"));
        v.addProperty("info_type_name", type == null ? "" : str(type, "type_name"));
        poster(s, str(info, "resident_id"), v, "human_name");
        v.addProperty("response_count", String.valueOf(responses(s, str(info, "info_id")).size()));
        JsonPrimitive me = new JsonPrimitive(String.valueOf(str(caller, "resident_id")));
        for (String[] k : new String[][] {{"agrees", "agree_count", "is_agree"}, {"collections", "collection_count", "is_collection"}}) {
            JsonArray ids = info.has(k[0]) ? info.getAsJsonArray(k[0]) : new JsonArray();
            v.addProperty(k[1], String.valueOf(ids.size()));
            v.addProperty(k[2], ids.contains(me) ? "1" : "0");
        }
        return v;
    }

    private static JsonArray responses(CommunityServer s, String infoId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("info_responses")) {
            if (infoId.equals(str(e.getAsJsonObject(), "info_id"))) list.add(responseView(s, e.getAsJsonObject()));
        }
        return list;
    }

    private static JsonObject responseView(CommunityServer s, JsonObject resp) {
        JsonObject v = resp.deepCopy();
        JsonObject info = s.find("infos", "info_id", str(resp, "info_id"));
        JsonObject type = info == null ? null : type(s.list("info_type_list"), str(info, "info_type_id"));
        v.addProperty("info_type_name", type == null ? "" : str(type, "type_name"));
        poster(s, str(resp, "resident_id"), v, "nick_name");
        return v;
    }

    /** The name (nick name, else real name) and icon of the resident's account, under nameKey and icon_url. */
    private static void poster(CommunityServer s, String residentId, JsonObject v, String nameKey) {
        JsonObject resident = residentId == null ? null : s.find("residents", "resident_id", residentId);
        JsonObject user = resident == null ? null : s.find("users", "mobile_no", str(resident, "mobile_no"));
        String name = user == null ? null : str(user, "nick_name");
        if (empty(name)) name = user == null ? null : str(user, "human_name");
        v.addProperty(nameKey, name == null ? "" : name);
        v.addProperty("icon_url", user == null || str(user, "icon_url") == null ? "" : str(user, "icon_url"));
    }

    private static int num(String v, int otherwise) {
        return v != null && v.matches("\\d+") ? Integer.parseInt(v) : otherwise;
    }
}
