package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * rest/community/*: zones (db "zones": [code, name, parent, level]), communities with their
 * buildings, the home page (ads, notices), the app versions; and the map geocoder AreaSearchAct asks.
 */
final class CommunityApi {

    static void add(CommunityServer s) {
        // Level 1: SQL that creates and fills the app's zone table (all levels), one statement a line.
        // Other levels: that level's rows as "('code','name','parent','level')|...". Either zipped (one entry), then Base64.
        s.on("rest/community/queryZone", false, r -> {
            String level = r.s("zone_level");
            StringJoiner rows = new StringJoiner("1".equals(level) ? "," : "|");
            for (JsonElement e : s.list("zones")) {
                JsonArray z = e.getAsJsonArray();
                if (!"1".equals(level) && !z.get(3).getAsString().equals(level)) continue;
                StringJoiner row = new StringJoiner("','", "('", "')");
                z.forEach(v -> row.add(v.getAsString().replace("'", "''")));
                rows.add(row.toString());
            }
            String data = "1".equals(level)
                    ? "CREATE TABLE IF NOT EXISTS zone (zone_code TEXT PRIMARY KEY, zone_name TEXT, parent_code TEXT, zone_level TEXT);\n"
                      + "INSERT OR REPLACE INTO zone (zone_code, zone_name, parent_code, zone_level) VALUES " + rows + ";\n"
                    : rows.toString();
            JsonObject o = ok();
            o.addProperty("zone_data", Base64.getEncoder().encodeToString(zip(data)));
            return o;
        });
        s.on("rest/community/queryCommunity", false, r -> {
            String name = r.s("community_name");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("communities")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "zone_code").equals(r.s("zone_code")) || name != null && !str(c, "community_name").contains(name)) continue;
                JsonObject item = new JsonObject();
                for (String k : new String[] {"community_id", "community_name", "address"}) item.add(k, c.get(k));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("community_list", list);
            return o;
        });
        s.on("rest/community/queryBuildingInfo", false, r -> {
            JsonObject o = ok();
            o.add("building_list", community(s, r.s("community_id")).get("building_list"));
            return o;
        });
        s.on("rest/community/homeList", true, r -> {
            JsonArray notices = new JsonArray();
            for (JsonElement e : s.list("infos")) {
                JsonObject info = e.getAsJsonObject();
                if (str(info, "info_type_id").startsWith("01") && str(info, "community_id").equals(str(r.resident, "community_id"))) {
                    JsonObject n = new JsonObject();
                    n.add("info_id", info.get("info_id"));
                    n.add("title", info.get("title"));
                    notices.add(n);
                }
            }
            JsonObject infoMap = new JsonObject();
            infoMap.add("01", notices);
            JsonObject o = ok();
            o.add("ad_group_list", s.list("ad_group_list"));
            o.add("ad_group_list_sj", s.list("ad_group_list_sj"));
            o.add("info_map", infoMap);
            return o;
        });
        s.on("rest/community/getBundleAppInfo", false, r -> {
            JsonObject o = ok();
            o.add("app_list", s.db.get("app_list"));
            return o;
        });
        // GET geocoder?output=json&location=lat,lng: the city of the nearest community.
        s.on("geocoder", false, r -> {
            String[] at = String.valueOf(r.s("location")).split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : s.list("communities")) {
                JsonObject c = e.getAsJsonObject();
                // Baidu's geocoder resolves the given point itself, but this picks the seeded
                // community with the smallest squared difference in degrees and answers its zone's
                // city and that city's parent province. A point far from every community still
                // gets the nearest one's city, and with no communities at all nearest stays null.
                double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lng").getAsDouble() - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = c;
                }
            }
            JsonArray city = zone(s, str(nearest, "zone_code")), province = zone(s, city.get(2).getAsString());
            JsonObject address = new JsonObject();
            address.addProperty("province", province == null ? "" : province.get(1).getAsString());
            address.addProperty("city", city.get(1).getAsString());
            JsonObject result = new JsonObject();
            result.add("addressComponent", address);
            JsonObject o = new JsonObject();
            o.addProperty("status", "OK");
            o.add("result", result);
            return o;
        });
    }

    static JsonObject community(CommunityServer s, String id) {
        JsonObject c = id == null ? null : s.find("communities", "community_id", id);
        if (c == null) throw refuse("小区不存在");
        return c;
    }

    private static JsonArray zone(CommunityServer s, String code) {
        for (JsonElement e : s.list("zones")) {
            if (e.getAsJsonArray().get(0).getAsString().equals(code)) return e.getAsJsonArray();
        }
        return null;
    }

    private static byte[] zip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("zone_data"));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
