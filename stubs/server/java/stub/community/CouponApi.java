package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stub.community.CommunityServer.Req;

/**
 * rest/coupon/*: the coupons offered for points (db "pay_coupons") and those each resident exchanged
 * (db "pay_my_coupons"); the points are in the resident's wallet (PaymentApi).
 */
final class CouponApi {

    static void add(CommunityServer s) {
        s.on("rest/coupon/queryCouponList", true, r -> page(r, s.list("pay_coupons")));
        s.on("rest/coupon/myCouponList", true, r -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.list("pay_my_coupons")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "resident_id").equals(str(r.resident, "resident_id"))) mine.add(s.find("pay_coupons", "coupon_id", str(m, "coupon_id")));
            }
            return page(r, mine);
        });
        s.on("rest/coupon/exchangeCoupon", true, r -> {
            JsonObject coupon = s.find("pay_coupons", "coupon_id", String.valueOf(r.s("coupon_id")));
            if (coupon == null) throw refuse("优惠券不存在");
            JsonObject wallet = PaymentApi.wallet(s, r.resident);
            int points = wallet.get("points").getAsInt(), cost = coupon.get("exchange_point").getAsInt();
            if (points < cost) throw refuse("积分不足，当前积分" + points);
            wallet.addProperty("points", points - cost);
            JsonObject m = new JsonObject();
            m.addProperty("resident_id", str(r.resident, "resident_id"));
            m.addProperty("coupon_id", str(coupon, "coupon_id"));
            s.list("pay_my_coupons").add(m);
            return ok();
        });
    }

    /** count items of list from start, and total_count. */
    private static JsonObject page(Req r, JsonArray list) {
        int start = Math.max(0, Integer.parseInt(r.s("start") == null ? "0" : r.s("start")));
        int count = Math.max(0, Integer.parseInt(r.s("count") == null ? "20" : r.s("count")));
        List<JsonElement> items = new ArrayList<>();
        list.forEach(items::add);
        JsonArray page = new JsonArray();
        items.subList(Math.min(start, items.size()), Math.min(start + count, items.size())).forEach(page::add);
        JsonObject o = ok();
        o.add("coupon_list", page);
        o.addProperty("total_count", items.size());
        return o;
    }
}
