package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;
import static stub.community.FaultApi.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import stub.community.CommunityServer.Req;

/**
 * rest/estate/* of facilities and house repairs, and rest/resident/queryResidentInfo: the facilities of
 * each community with their booking rules (db "facilities"), the bookings (db "facility_reserves"), the
 * booking instructions (db "facility_instruction") and the house repair requests (db "house_repairs").
 * queryResidentInfo's profile part is ProfileApi's.
 */
final class EstateApi {

    static void add(CommunityServer s) {
        s.on("rest/estate/facilityInstruction", true, r -> {
            JsonObject o = ok();
            o.add("content", s.db.get("facility_instruction"));
            return o;
        });
        s.on("rest/estate/queryFacilityList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("facilities")) {
                JsonObject f = e.getAsJsonObject();
                if (!str(f, "community_id").equals(str(r.resident, "community_id"))) continue;
                JsonObject item = new JsonObject();
                for (String k : new String[] {"facility_id", "facility_name", "rule_list"}) item.add(k, f.get(k));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("facility_list", list);
            return o;
        });
        s.on("rest/estate/queryFacilityReserve", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("facility_reserves")) {
                JsonObject b = e.getAsJsonObject();
                if (!str(b, "facility_id").equals(r.s("facility_id")) || ended(b)) continue;
                JsonObject item = new JsonObject();
                item.add("facility_date", b.get("facility_date"));
                item.addProperty("facility_time", str(b, "start_time") + "-" + str(b, "end_time"));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("record_list", list);
            return o;
        });
        // refused outside the facility's rules or over another booking of that facility
        s.on("rest/estate/reserveFacility", true, r -> {
            JsonObject f = facility(s, r.s("facility_id"));
            LocalDate date;
            LocalTime start, end;
            try {
                date = LocalDate.parse(r.s("facility_date"));
                start = LocalTime.parse(r.s("start_time"));
                end = LocalTime.parse(r.s("end_time"));
            } catch (RuntimeException e) {
                throw refuse("预约时间不正确");
            }
            JsonObject rule = null;
            for (JsonElement e : f.getAsJsonArray("rule_list")) {
                if (Arrays.asList(str(e.getAsJsonObject(), "week_enabled").split(",")).contains(String.valueOf(date.getDayOfWeek().getValue()))) {
                    rule = e.getAsJsonObject();
                    break;
                }
            }
            if (rule == null) throw refuse("当天不开放预约");
            long days = ChronoUnit.DAYS.between(LocalDate.now(), date);
            if (days < rule.get("earliest_day").getAsInt() || days > rule.get("lastest_day").getAsInt()) throw refuse("超过提前预约天数范围");
            if (start.isBefore(LocalTime.parse(str(rule, "start_time"))) || end.isAfter(LocalTime.parse(str(rule, "end_time")))) throw refuse("不在预约开放时间内");
            long minutes = ChronoUnit.MINUTES.between(start, end);
            boolean allowed = false;
            for (String h : str(rule, "hours").split(",")) allowed |= minutes > 0 && Math.round(Double.parseDouble(h) * 60) == minutes;
            if (!allowed) throw refuse("预约时长不在可选时长内");
            for (JsonElement e : s.list("facility_reserves")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "facility_id").equals(str(f, "facility_id")) && str(b, "facility_date").equals(date.toString())
                        && start.isBefore(LocalTime.parse(str(b, "end_time"))) && LocalTime.parse(str(b, "start_time")).isBefore(end)) {
                    throw refuse("该时段已被预约，请选择其他时间");
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("record_id", s.newId());
            b.add("facility_id", f.get("facility_id"));
            b.addProperty("resident_id", str(r.resident, "resident_id"));
            b.addProperty("facility_date", date.toString());
            b.addProperty("start_time", start.toString());
            b.addProperty("end_time", end.toString());
            s.list("facility_reserves").add(b);
            return ok();
        });
        s.on("rest/estate/reserveList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("facility_reserves")) {
                JsonObject b = e.getAsJsonObject();
                if (!str(b, "resident_id").equals(str(r.resident, "resident_id"))) continue;
                JsonObject item = new JsonObject();
                item.add("record_id", b.get("record_id"));
                item.add("facility_name", facility(s, str(b, "facility_id")).get("facility_name"));
                item.add("facility_date", b.get("facility_date"));
                item.addProperty("facility_time", str(b, "start_time") + "-" + str(b, "end_time"));
                item.addProperty("is_end", ended(b) ? "1" : "0");
                list.add(item);
            }
            JsonObject o = ok();
            o.add("reserve_list", list);
            return o;
        });
        s.on("rest/estate/reserveCancel", true, r -> {
            JsonObject b = s.find("facility_reserves", "record_id", String.valueOf(r.s("record_id")), "resident_id", str(r.resident, "resident_id"));
            if (b == null) throw refuse("预约不存在");
            if (ended(b)) throw refuse("预约已过期，不能取消");
            s.list("facility_reserves").remove(b);
            return ok();
        });
        s.on("rest/estate/houseRepair", true, r -> {
            room(r);
            if (!String.valueOf(r.s("mobile_no")).matches("1\\d{10}")) throw refuse("请输入正确的手机号");
            if (empty(r.s("content"))) throw refuse("请填写报修内容");
            try {
                if (LocalDate.parse(r.s("reserve_time")).isBefore(LocalDate.now())) throw refuse("上门时间不能早于今天");
            } catch (java.time.format.DateTimeParseException | NullPointerException e) {
                throw refuse("请选择上门时间");
            }
            JsonObject repair = new JsonObject();
            repair.addProperty("repair_id", s.newId());
            repair.addProperty("resident_id", str(r.resident, "resident_id"));
            CommunityServer.copy(r, repair, "mobile_no", "reserve_time", "need_call", "content");
            repair.addProperty("create_time", LocalDateTime.now().format(FaultApi.TIME));
            s.list("house_repairs").add(repair);
            return ok();
        });
        // the caller's room and its owner, as the fee and repair screens show them; with the profile and the
        // phone's other rooms the mine tab and the estates list read (ProfileApi), also before certification
        s.on("rest/resident/queryResidentInfo", true, r -> {
            JsonObject o = ok();
            o.addProperty("community_name", ResidentApi.communityName(s, r.resident));
            for (String k : new String[] {"building_no", "unit_no", "room_no"}) o.add(k, r.resident.get(k));
            o.addProperty("human_name", ProfileApi.householder(s, r.resident));
            ProfileApi.profile(s, r.resident, o);
            return o;
        });
    }

    private static JsonObject facility(CommunityServer s, String id) {
        JsonObject f = id == null ? null : s.find("facilities", "facility_id", id);
        if (f == null) throw refuse("设施不存在");
        return f;
    }

    private static boolean ended(JsonObject booking) {
        return LocalDateTime.of(LocalDate.parse(str(booking, "facility_date")), LocalTime.parse(str(booking, "end_time"))).isBefore(LocalDateTime.now());
    }

    /** The caller's certified room; refused without one. */
    private static String room(Req r) {
        if (r.resident.get("certification").getAsInt() != 1 || !r.resident.has("room_no")) throw refuse("请先认证您的房屋");
        return str(r.resident, "room_no");
    }
}
