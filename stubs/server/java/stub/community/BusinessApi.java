package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

/**
 * rest/business/*: the business codes each resident paid with before (db "pay_business_codes": type code
 * such as SF0001 water or SJ0001 phone, and the codes as JSON, e.g. {"khbm":..} or {"sjh":..}). A code is
 * saved when a top-up order is made with it (PaymentApi's createOrder).
 */
final class BusinessApi {

    static void add(CommunityServer s) {
        s.on("rest/business/queryBusinessCodes", true, r -> {
            List<String> types = Arrays.asList(String.valueOf(r.s("business_type_codes")).split(","));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("pay_business_codes")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "resident_id").equals(str(r.resident, "resident_id")) || !types.contains(str(c, "business_type_code"))) continue;
                JsonObject item = c.deepCopy();
                item.remove("resident_id");
                list.add(item);
            }
            JsonObject o = ok();
            o.add("business_code_list", list);
            return o;
        });
        s.on("rest/business/deleteBusinessCode", true, r -> {
            JsonObject c = s.find("pay_business_codes", "record_id", String.valueOf(r.s("record_id")), "resident_id", str(r.resident, "resident_id"));
            if (c == null) throw refuse("记录不存在");
            s.list("pay_business_codes").remove(c);
            return ok();
        });
    }

    /** Keeps the resident's code of that type unless it is kept already. */
    static void save(CommunityServer s, JsonObject resident, String type, String codes) {
        if (!s.db.getAsJsonObject("pay_business_names").has(String.valueOf(type))) throw refuse("业务类型不正确");
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(String.valueOf(codes));
        } catch (RuntimeException e) {
            throw refuse("业务号码不正确");
        }
        if (!parsed.isJsonObject() || parsed.getAsJsonObject().size() == 0) throw refuse("业务号码不正确");
        for (JsonElement e : s.list("pay_business_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "resident_id").equals(str(resident, "resident_id")) && str(c, "business_type_code").equals(type)
                    && JsonParser.parseString(str(c, "business_codes")).equals(parsed)) return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("record_id", s.newId());
        c.addProperty("resident_id", str(resident, "resident_id"));
        c.addProperty("business_type_code", type);
        c.addProperty("business_codes", codes);
        s.list("pay_business_codes").add(c);
    }
}
