package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;

import stub.community.CommunityServer.Req;

/**
 * rest/entrance/*: each community's doors (db "doors": door_id, door_name and the device_qr_mac its QR code carries)
 * and the doors opened (db "door_opens"). Only a certified resident of the community opens its doors.
 */
final class DoorApi {

    static void add(CommunityServer s) {
        s.on("rest/entrance/queryDoorList", true, r -> {
            certified(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("doors")) {
                JsonObject d = e.getAsJsonObject();
                if (!str(d, "community_id").equals(str(r.resident, "community_id"))) continue;
                JsonObject item = new JsonObject();
                item.add("door_id", d.get("door_id"));
                item.add("door_name", d.get("door_name"));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("door_list", list);
            return o;
        });
        s.on("rest/entrance/opendoor", true, r -> open(s, r, s.find("doors", "door_id", String.valueOf(r.s("door_id")),
                "community_id", String.valueOf(str(r.resident, "community_id")))));
        // device: {device_qr_mac, qr_create_time}, read from the door's QR code "ovu03<mac>&<time>"
        s.on("rest/entrance/opendoorByQrMac", true, r -> {
            JsonElement e = r.p.get("device");
            JsonObject device = e == null || e.isJsonNull() ? new JsonObject()
                    : e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
            String mac = str(device, "device_qr_mac"), time = str(device, "qr_create_time");
            if (mac == null || time == null || time.isEmpty()) throw refuse("二维码无效");
            JsonObject door = s.find("doors", "device_qr_mac", mac, "community_id", String.valueOf(str(r.resident, "community_id")));
            if (door == null) throw refuse("不是本小区的门禁二维码");
            return open(s, r, door);
        });
    }

    private static void certified(Req r) {
        if (r.resident.get("certification") == null || r.resident.get("certification").getAsInt() != 1) throw refuse("请先认证房屋后再开门");
    }

    private static JsonObject open(CommunityServer s, Req r, JsonObject door) {
        certified(r);
        if (door == null) throw refuse("门禁不存在");
        JsonObject opened = new JsonObject();
        opened.add("door_id", door.get("door_id"));
        opened.add("resident_id", r.resident.get("resident_id"));
        opened.addProperty("open_time", LocalDateTime.now().toString());
        s.list("door_opens").add(opened);
        return ok();
    }
}
