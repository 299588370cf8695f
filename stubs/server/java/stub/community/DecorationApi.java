package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;
import static stub.community.FaultApi.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import stub.community.CommunityServer.Req;

/**
 * rest/decoration/* and restV101/decoration/*: decoration applications (db "decorations": apply_status
 * 0 under review, 1 approved, 2 rejected; check_status of the inspection, absent until asked, then 0
 * under way, 1 passed, 2 failed), the project types (db "decoration_types"), the certificates each
 * application needs (db "decoration_certificates"), the agreements (db "decoration_protocols") and the
 * fees (db "decoration_prices"; per_pass items count once per pass).
 */
final class DecorationApi {

    static void add(CommunityServer s) {
        s.on("rest/decoration/getDecorationType", true, r -> data(s.list("decoration_types")));
        s.on("rest/decoration/getCertificateType", true, r -> data(s.list("decoration_certificates")));
        // imgs: count, then certificate_id, length and bytes of each image
        s.on("rest/decoration/submitApplyV101", true, r -> {
            if (empty(r.s("worker_name")) || !String.valueOf(r.s("worker_tel")).matches("1\\d{10}")) throw refuse("请填写负责人姓名和电话");
            if (!String.valueOf(r.s("passes_count")).matches("[1-9]\\d{0,2}")) throw refuse("出入证数量不正确");
            if (empty(r.s("decoration_company"))) throw refuse("请填写装修公司名称");
            StringJoiner items = new StringJoiner("/");
            for (String id : String.valueOf(r.s("ids")).split(",")) {
                JsonObject t = s.find("decoration_types", "type_id", id);
                if (t == null) throw refuse("请选择装修项目");
                items.add(str(t, "type_name"));
            }
            String id = s.newId();
            Map<String, String> imgs = certificates(r, id);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("decoration_certificates")) {
                JsonObject c = e.getAsJsonObject();
                String img = imgs.get(str(c, "certificate_id"));
                if (img == null && "1".equals(str(c, "is_upload"))) throw refuse("请上传" + str(c, "certificate_name"));
                if (img == null) continue;
                JsonObject item = new JsonObject();
                item.add("name", c.get("certificate_name"));
                item.addProperty("img", img);
                list.add(item);
            }
            JsonObject d = new JsonObject();
            d.addProperty("decoration_id", id);
            d.addProperty("resident_id", str(r.resident, "resident_id"));
            CommunityServer.copy(r, d, "worker_name", "worker_tel", "passes_count", "decoration_company");
            d.addProperty("decoration_items", r.s("ids"));
            d.addProperty("items_name", items.toString());
            d.addProperty("create_time", LocalDateTime.now().format(FaultApi.TIME));
            d.addProperty("apply_status", "0");
            d.addProperty("suggest", "");
            d.add("certificate_list", list);
            s.list("decorations").add(d);
            return ok();
        });
        s.on("rest/decoration/getprotocolList", true, r -> {
            JsonObject p = s.db.getAsJsonObject("decoration_protocols"), data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("list")) {
                JsonObject item = new JsonObject();
                item.add("id", e.getAsJsonObject().get("id"));
                item.add("name", e.getAsJsonObject().get("name"));
                list.add(item);
            }
            data.add("desc", p.get("desc"));
            data.add("data", list);
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        s.on("rest/decoration/getprotocolDetail", true, r -> {
            for (JsonElement e : s.db.getAsJsonObject("decoration_protocols").getAsJsonArray("list")) {
                if (!str(e.getAsJsonObject(), "id").equals(r.s("id"))) continue;
                JsonObject data = new JsonObject(), o = ok();
                data.add("content", e.getAsJsonObject().get("content"));
                o.add("data", data);
                return o;
            }
            throw refuse("协议不存在");
        });
        s.on("rest/decoration/getDecorationPrice", true, r -> {
            String passes = String.valueOf(r.s("passes_count"));
            if (!passes.matches("[1-9]\\d{0,2}")) throw refuse("出入证数量不正确");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("decoration_prices")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("count", p.has("per_pass") && p.remove("per_pass").getAsBoolean() ? Integer.parseInt(passes) : 1);
                data.add(p);
            }
            return data(data);
        });
        s.on("rest/decoration/myDecorationList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("decorations")) {
                JsonObject d = e.getAsJsonObject();
                if (!str(d, "resident_id").equals(str(r.resident, "resident_id"))) continue;
                JsonObject item = new JsonObject();
                for (String k : new String[] {"decoration_id", "apply_status", "create_time", "items_name"}) item.add(k, d.get(k));
                if (d.has("check_status")) item.addProperty("check_status", d.get("check_status").getAsInt());
                data.add(item);
            }
            return data(data);
        });
        s.on("rest/decoration/myDecorationDetail", true, r -> {
            JsonObject data = decoration(s, r).deepCopy();
            data.remove("resident_id");
            return data(data);
        });
        // the inspection of an approved decoration, asked first or again after a failed one
        s.on("restV101/decoration/submitDecorationCheck", true, r -> {
            JsonObject d = decoration(s, r);
            if (!"1".equals(str(d, "apply_status"))) throw refuse("装修申请未审核通过");
            if (d.has("check_status") && !"2".equals(str(d, "check_status"))) throw refuse("已提交验收申请");
            d.addProperty("check_status", "0");
            return ok();
        });
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** The caller's application named by decoration_id. */
    private static JsonObject decoration(CommunityServer s, Req r) {
        JsonObject d = s.find("decorations", "decoration_id", String.valueOf(r.s("decoration_id")), "resident_id", str(r.resident, "resident_id"));
        if (d == null) throw refuse("装修申请不存在");
        return d;
    }

    /** certificate_id to the URL its uploaded image gets. */
    private static Map<String, String> certificates(Req r, String id) {
        Map<String, String> imgs = new LinkedHashMap<>();
        byte[] stream = r.files.get("imgs");
        if (stream == null || stream.length < 4) return imgs;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream))) {
            for (int n = in.readInt(); n > 0; n--) {
                int certificate = in.readInt();
                // The image bytes are read past and kept nowhere. The URL below is never put in
                // uploads, so CommunityServer answers it with its generated solid PNG, where the
                // real server holds the certificate picture.
                in.readFully(new byte[in.readInt()]);
                imgs.put(String.valueOf(certificate), "http://203.0.113.10/community/info_img_path/decoration_" + id + "_" + certificate + ".png");
            }
        } catch (IOException e) {
            throw refuse("图片数据不完整");
        }
        return imgs;
    }
}
