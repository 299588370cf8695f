package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.community.CommunityServer.Req;

/**
 * rest/fault/*: repair and complaint orders. Types (db "fault_types": per order type "0" home, "1" public
 * area, "2" report, a tree by childs; a leaf's warranty_end and price), the orders (db "fault_orders":
 * handle_status 1 not accepted, 2 in progress, 3 done, 4 rated; wotreeList its steps) and the repair
 * explanation (db "fault_explain").
 */
final class FaultApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void add(CommunityServer s) {
        s.on("rest/fault/getFaultType", true, r -> {
            JsonElement types = s.db.getAsJsonObject("fault_types").get(String.valueOf(r.s("service_type")));
            if (types == null) throw refuse("报修类型不正确");
            JsonObject o = ok();
            o.add("data", types);
            return o;
        });
        // data: whether the type's warranty has ended, so the repair is charged
        s.on("rest/fault/getExpireTime", true, r -> {
            JsonObject type = type(s, r.s("type_id"));
            JsonObject o = ok();
            o.addProperty("data", type.has("warranty_end") && LocalDate.now().isAfter(LocalDate.parse(str(type, "warranty_end"))));
            return o;
        });
        s.on("rest/fault/submitOrder", true, r -> {
            String orderType = r.s("order_type");
            if (!s.db.getAsJsonObject("fault_types").has(String.valueOf(orderType))) throw refuse("报修类型不正确");
            JsonObject type = find(s.db.getAsJsonObject("fault_types").getAsJsonArray(orderType), r.s("type_id"));
            if (type == null || type.getAsJsonArray("childs").size() > 0) throw refuse("请选择故障类型");
            if (empty(r.s("descripte"))) throw refuse("请填写详请描述");
            if ("0".equals(orderType) && empty(r.s("accpet_time"))) throw refuse("请选择上门时间");
            List<byte[]> imgs = images(r.files.get("img_list"));
            if ("1".equals(orderType) && (empty(r.s("work_space")) || imgs.isEmpty())) throw refuse("请填写报修地点并上传图片");
            String id = s.newId(), now = LocalDateTime.now().format(TIME);
            StringBuilder urls = new StringBuilder();
            for (int i = 0; i < imgs.size(); i++) {
                urls.append(i == 0 ? "" : ",").append("http://203.0.113.10/community/info_img_path/fault_").append(id).append('_').append(i).append(".png");
            }
            JsonObject order = new JsonObject();
            order.addProperty("order_id", id);
            order.addProperty("resident_id", str(r.resident, "resident_id"));
            order.addProperty("order_type", orderType);
            order.addProperty("type_id", r.s("type_id"));
            order.addProperty("type_name", str(type, "name"));
            order.addProperty("descripte", r.s("descripte"));
            order.addProperty("work_space", "1".equals(orderType) ? r.s("work_space") : "");
            order.addProperty("accpet_time", "0".equals(orderType) ? r.s("accpet_time") : "");
            order.addProperty("building_name", room(s, r.resident));
            order.addProperty("img_list", urls.toString());
            order.addProperty("create_time", now);
            order.addProperty("handle_status", 1);
            JsonArray steps = new JsonArray();
            steps.add(step("", now, "您的工单已提交，等待物业受理"));
            order.add("wotreeList", steps);
            s.list("fault_orders").add(order);
            return ok();
        });
        s.on("rest/fault/getOrderList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("fault_orders")) {
                JsonObject order = e.getAsJsonObject();
                if (!str(order, "resident_id").equals(str(r.resident, "resident_id")) || !str(order, "handle_status").equals(r.s("order_state"))) continue;
                JsonObject item = new JsonObject();
                item.add("order_id", order.get("order_id"));
                item.addProperty("order_state", str(order, "handle_status"));
                item.add("order_type_name", order.get("type_name"));
                item.add("create_time", order.get("create_time"));
                item.add("descripte", order.get("descripte"));
                data.add(item);
            }
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        s.on("rest/fault/getOrderDetail", true, r -> {
            JsonObject o = ok();
            o.add("data", order(s, r));
            return o;
        });
        // the rating of a done order: 1-5 stars, a text below 5
        s.on("rest/fault/getOrderComment", true, r -> {
            JsonObject order = order(s, r);
            if (order.get("handle_status").getAsInt() != 3) throw refuse("工单未完成，不能评价");
            String stars = String.valueOf(r.s("comment_state"));
            if (!stars.matches("[1-5]")) throw refuse("请选择您的评价");
            if (!"5".equals(stars) && empty(r.s("comment_content"))) throw refuse("请填写评价内容");
            order.addProperty("comment_state", stars);
            order.addProperty("comment_content", r.s("comment_content") == null ? "" : r.s("comment_content"));
            order.addProperty("handle_status", 4);
            order.getAsJsonArray("wotreeList").add(step("", LocalDateTime.now().format(TIME), "业主已评价：" + stars + "星"));
            return ok();
        });
        s.on("rest/fault/getRepairExplain", true, r -> {
            JsonObject o = ok();
            o.add("data", s.db.get("fault_explain"));
            return o;
        });
        s.on("rest/fault/getRepairPrice", true, r -> {
            JsonObject type = type(s, r.s("type_id"));
            JsonObject o = ok();
            o.addProperty("data", "<p>" + str(type, "name") + "已过维保期（" + str(type, "warranty_end") + "），上门维修按以下标准收费：</p><p>"
                    + str(type, "price") + "（材料费另计）</p>");
            return o;
        });
    }

    /** The leaf or branch type of that id, in any order type's tree. */
    private static JsonObject type(CommunityServer s, String id) {
        for (java.util.Map.Entry<String, JsonElement> e : s.db.getAsJsonObject("fault_types").entrySet()) {
            JsonObject t = find(e.getValue().getAsJsonArray(), id);
            if (t != null) return t;
        }
        throw refuse("故障类型不存在");
    }

    private static JsonObject find(JsonArray types, String id) {
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "id").equals(id)) return t;
            JsonObject c = find(t.getAsJsonArray("childs"), id);
            if (c != null) return c;
        }
        return null;
    }

    /** The caller's order named by order_id. */
    private static JsonObject order(CommunityServer s, Req r) {
        JsonObject order = s.find("fault_orders", "order_id", String.valueOf(r.s("order_id")), "resident_id", str(r.resident, "resident_id"));
        if (order == null) throw refuse("工单不存在");
        return order;
    }

    static String room(CommunityServer s, JsonObject resident) {
        if (!resident.has("room_no")) return "";
        return ResidentApi.communityName(s, resident) + str(resident, "building_no") + "栋" + str(resident, "unit_no") + "单元" + str(resident, "room_no");
    }

    private static JsonObject step(String employee, String time, String content) {
        JsonObject step = new JsonObject();
        step.addProperty("employee_name", employee);
        step.addProperty("time", time);
        step.addProperty("content", content);
        return step;
    }

    /** The images of WidgetHelper.mergeStream: count, then length and bytes of each. */
    static List<byte[]> images(byte[] stream) {
        List<byte[]> imgs = new ArrayList<>();
        if (stream == null || stream.length < 4) return imgs;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream))) {
            for (int n = in.readInt(); n > 0; n--) {
                byte[] img = new byte[in.readInt()];
                in.readFully(img);
                imgs.add(img);
            }
        } catch (IOException e) {
            throw refuse("图片数据不完整");
        }
        return imgs;
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }
}
