/*
 * Registers the shop's address, order, payment and evaluation handlers on the given server,
 * keeping all data in its in-memory lists and scoping each one to the caller's resident_id. Both
 * submitOrder and createOrder build orders through the shared order helper. That helper checks
 * every line against one shop and its stock before it lowers any stock or clears any cart entry,
 * so a refused order changes nothing. getPayId, cancelOrder and addEvaluation each act only on an
 * order in the one status they check.
 */
package stub.community;

import static stub.community.CommunityServer.copy;
import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

import stub.community.CommunityServer.Req;

/**
 * The shop's addresses (db "shop_addresses"), orders (db "shop_orders") and paid business orders. An order holds its
 * lines as bought, its delivery price and total in fen (the lines' prices by amount, plus the delivery price unless
 * picked up), the address as given, and order_status 0 cancelled, 1 unpaid, 2 to be received, 3 to be evaluated,
 * 9 evaluated. Ordering takes the lines off the cart and the amounts off the stock; cancelling puts the stock back.
 * WeChat answers no order here, so one paid by WeChat stays unpaid.
 */
final class ShopOrderApi {

    static void add(CommunityServer s) {
        s.on("rest/supermarket/queryAddress", true, r -> {
            JsonObject o = ok();
            o.add("address_list", toArray(addresses(s, r)));
            return o;
        });
        // top level: the default address; refused when there is none
        s.on("rest/supermarket/queryDefaultAddress", true, r -> {
            for (JsonObject a : addresses(s, r)) {
                if ("1".equals(str(a, "is_default"))) {
                    JsonObject o = ok();
                    a.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
                    return o;
                }
            }
            throw refuse("暂无默认收货地址");
        });
        // a new one (no address_id) or changes to one; is_default=1 makes it the only default
        s.on("rest/supermarket/editAddress", true, r -> {
            JsonObject a = r.s("address_id") == null ? null : address(s, r, r.s("address_id"));
            JsonObject edited = a == null ? new JsonObject() : a.deepCopy();
            copy(r, edited, "shipper", "mobile_no", "zone_code", "address_detail", "is_default");
            if (FaultApi.empty(str(edited, "shipper"))) throw refuse("请输入收货人");
            if (str(edited, "shipper").length() > 8) throw refuse("收货人长度不能超过8个字符");
            if (FaultApi.empty(str(edited, "mobile_no"))) throw refuse("请输入收货人手机号码");
            if (!str(edited, "mobile_no").matches("1\\d{10}")) throw refuse("手机号码格式不正确");
            if (!String.valueOf(str(edited, "zone_code")).matches("\\d+_\\d+_\\d+")) throw refuse("请选择所在地区");
            if (FaultApi.empty(str(edited, "address_detail")) || str(edited, "address_detail").length() > 20) throw refuse("请输入20字以内的详细地址");
            if (a == null) {
                // the first address is the default one
                boolean none = true;
                for (JsonObject other : addresses(s, r)) none &= !"1".equals(str(other, "is_default"));
                edited.addProperty("address_id", s.newId());
                edited.add("resident_id", r.resident.get("resident_id"));
                if (!"1".equals(str(edited, "is_default"))) edited.addProperty("is_default", none ? "1" : "0");
            }
            if ("1".equals(str(edited, "is_default"))) {
                for (JsonObject other : addresses(s, r)) other.addProperty("is_default", "0");
            }
            if (a == null) {
                s.list("shop_addresses").add(edited);
            } else {
                edited.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
            }
            return ok();
        });
        s.on("rest/supermarket/deleteAddress", true, r -> {
            s.list("shop_addresses").remove(address(s, r, r.s("address_id")));
            return ok();
        });
        s.on("rest/supermarket/getOrderExtras", true, r -> {
            JsonObject shop = ShopApi.shop(s, r.s("supermarket_id")), o = ok();
            for (String k : new String[] {"transit_price", "cash_on_delivery", "pick_up_self"}) o.add(k, shop.get(k));
            return o;
        });
        // payType 05 cash on delivery, 06 pick-up; when the stock no longer covers an amount: no business_order_id,
        // the lines as they can be had now and the shop's extras
        s.on("rest/supermarket/submitOrder", true, r -> {
            String payType = r.s("payType");
            if (!"05".equals(payType) && !"06".equals(payType)) throw refuse("请选择支付方式");
            JsonArray lines = JsonParser.parseString(String.valueOf(r.s("product_list"))).getAsJsonArray();
            JsonArray now = new JsonArray();
            boolean changed = false;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject(), p = ShopApi.product(s, str(line, "product_id"));
                int amount = line.get("amount").getAsInt();
                int can = Math.min(amount, ShopApi.model(p, str(line, "model_index")).get("stock").getAsInt());
                changed |= can != amount;
                if (can > 0) now.add(ShopApi.orderLine(p, str(line, "model_index"), can));
            }
            if (changed) {
                JsonObject o = ok(), shop = ShopApi.shop(s, str(ShopApi.product(s, str(lines.get(0).getAsJsonObject(), "product_id")), "supermarket_id"));
                o.add("product_list", now);
                for (String k : new String[] {"transit_price", "cash_on_delivery", "pick_up_self"}) o.add(k, shop.get(k));
                return o;
            }
            JsonObject order = order(s, r, lines, r.s("address_id"), payType, r.s("order_remark"), null);
            JsonObject o = ok();
            o.add("business_order_id", order.get("order_id"));
            return o;
        });
        // J: amount (fen, as the screen added it up), pay_type WX, bussiness_type 2, bussiness_data: the order
        s.on("rest/shoporder/createOrder", true, r -> {
            if (!"2".equals(r.s("bussiness_type")) || !r.p.has("bussiness_data")) throw refuse("业务类型不正确");
            JsonObject bd = r.p.getAsJsonObject("bussiness_data");
            JsonArray lines = JsonParser.parseString(String.valueOf(str(bd, "product_list"))).getAsJsonArray();
            JsonObject order = order(s, r, lines, str(bd, "address_id"), "02", str(bd, "order_remark"), r.s("amount"));
            JsonObject d = new JsonObject();
            d.add("order_id", order.get("order_id"));
            return data(d);
        });
        s.on("rest/shoporder/getPayId", true, r -> {
            JsonObject order = order(s, r);
            if (order.get("order_status").getAsInt() != 1) throw refuse("订单状态已变更");
            order.addProperty("pay_id", s.newId());
            JsonObject d = new JsonObject();
            d.add("pay_id", order.get("pay_id"));
            return data(d);
        });
        // the payment's result as PayResultAct reads it: "1" paid, "0" not
        s.on("rest/shoporder/queryPayResult", true, r -> {
            JsonObject d = new JsonObject();
            d.addProperty("order_status", order(s, r).get("order_status").getAsInt() >= 2 ? "1" : "0");
            return data(d);
        });
        s.on("rest/shoporder/orderList", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("shop_orders")) {
                if (str(e.getAsJsonObject(), "resident_id").equals(str(r.resident, "resident_id"))) list.add(e.getAsJsonObject());
            }
            list.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time_string")).thenComparing(o -> Long.parseLong(str(o, "order_id"))).reversed());
            JsonObject d = new JsonObject();
            d.add("order_list", toArray(list));
            return data(d);
        });
        s.on("rest/shoporder/orderDetail", true, r -> data(order(s, r)));
        s.on("rest/supermarket/queryOrderDetail", true, r -> {
            JsonObject o = ok();
            order(s, r).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        s.on("rest/shoporder/cancelOrder", true, r -> {
            JsonObject order = order(s, r);
            if (order.get("order_status").getAsInt() != 1) throw refuse("只能取消待付款的订单");
            cancel(s, order);
            return ok();
        });
        // F, multipart: evaluation_list [{product_id, model_index, evaluation_content, evaluation_score}], one a line of
        // the order; imgs: int count of lines, then per line int count of images, then length and bytes of each
        s.on("rest/supermarket/addEvaluation", true, r -> {
            JsonObject order = order(s, r);
            if (order.get("order_status").getAsInt() != 3) throw refuse("该订单不能评价");
            JsonArray list = JsonParser.parseString(String.valueOf(r.s("evaluation_list"))).getAsJsonArray();
            JsonArray lines = order.getAsJsonArray("product_list");
            if (list.size() != lines.size()) throw refuse("请评价订单中的每件商品");
            List<List<byte[]>> imgs = imageGroups(r.files.get("imgs"));
            JsonObject user = s.find("users", "mobile_no", str(r.resident, "mobile_no"));
            List<JsonObject> added = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                JsonObject in = list.get(i).getAsJsonObject(), line = lines.get(i).getAsJsonObject();
                double score = in.has("evaluation_score") ? in.get("evaluation_score").getAsDouble() : 0;
                if (!str(line, "product_id").equals(str(in, "product_id"))) throw refuse("请评价订单中的每件商品");
                if (score < 1 || score > 5) throw refuse("请输入您的评分");
                if (FaultApi.empty(str(in, "evaluation_content"))) throw refuse("请输入您的评价");
                StringJoiner urls = new StringJoiner(",");
                for (byte[] img : i < imgs.size() ? imgs.get(i) : new ArrayList<byte[]>()) urls.add(s.upload("evaluation", img));
                JsonObject ev = new JsonObject();
                for (String k : new String[] {"product_id", "model_index", "model_name"}) ev.add(k, line.get(k));
                ev.addProperty("nick_name", user == null ? "" : str(user, "nick_name"));
                ev.addProperty("icon_url", user == null || !user.has("icon_url") ? "" : str(user, "icon_url"));
                ev.addProperty("evaluation_content", str(in, "evaluation_content").trim());
                ev.addProperty("evaluation_time", LocalDateTime.now().format(FaultApi.TIME));
                ev.addProperty("evaluation_score", String.valueOf(score));
                ev.addProperty("evaluation_imgs", urls.toString());
                ev.addProperty("reply_content", "");
                added.add(ev);
            }
            added.forEach(s.list("shop_evaluations")::add);
            order.addProperty("order_status", 9);
            return ok();
        });
        // J: the caller's business orders (top-ups) paid online, from rest/payment's orders; payment_price in fen
        s.on("rest/community/getPayBusinessInfo", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("pay_orders")) {
                JsonObject po = e.getAsJsonObject(), bd = po.getAsJsonObject("bussiness_data");
                if (!str(po, "resident_id").equals(str(r.resident, "resident_id")) || !"1".equals(str(po, "order_status"))
                        || bd == null || !bd.has("business_type_code")) continue;
                JsonObject item = new JsonObject();
                item.add("business_type_code", bd.get("business_type_code"));
                item.add("business_codes", bd.get("business_codes"));
                item.addProperty("payment_price", new BigDecimal(str(po, "amount")).movePointRight(2).longValue());
                item.addProperty("payment_time", po.has("pay_time") ? str(po, "pay_time") : "");
                data.add(item);
            }
            return data(data);
        });
    }

    /** A new order of the caller from lines [{product_id, amount, model_index}] of one shop; amount: the total the payer was shown. */
    private static JsonObject order(CommunityServer s, Req r, JsonArray lines, String addressId, String payType, String remark, String amount) {
        if (lines.size() == 0) throw refuse("请选择商品");
        JsonObject shop = ShopApi.shop(s, str(ShopApi.product(s, str(lines.get(0).getAsJsonObject(), "product_id")), "supermarket_id"));
        if ("05".equals(payType) && shop.get("cash_on_delivery").getAsInt() != 1) throw refuse("该店铺不支持货到付款");
        if ("06".equals(payType) && shop.get("pick_up_self").getAsInt() != 1) throw refuse("该店铺不支持上门自提");
        JsonObject order = new JsonObject();
        order.addProperty("order_id", s.newId());
        order.add("resident_id", r.resident.get("resident_id"));
        order.add("supermarket_id", shop.get("supermarket_id"));
        order.addProperty("pay_type", payType);
        order.addProperty("order_status", "02".equals(payType) ? 1 : 2);
        order.addProperty("create_time_string", LocalDateTime.now().format(FaultApi.TIME));
        if (addressId != null && !addressId.isEmpty() || !"06".equals(payType)) {
            JsonObject a = address(s, r, addressId);
            for (String k : new String[] {"shipper", "mobile_no", "zone_code", "address_detail"}) order.add(k, a.get(k));
        }
        order.addProperty("order_remark", remark == null ? "" : remark);
        JsonArray bought = new JsonArray();
        long total = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject(), p = ShopApi.product(s, str(line, "product_id"));
            JsonObject m = ShopApi.model(p, str(line, "model_index"));
            int n = line.get("amount").getAsInt();
            if (!str(p, "supermarket_id").equals(str(shop, "supermarket_id"))) throw refuse("一次只能提交同一店铺的商品");
            if (n < 1 || n > m.get("stock").getAsInt()) throw refuse("商品库存不足");
            bought.add(ShopApi.orderLine(p, str(m, "model_index"), n));
            total += m.get("price").getAsLong() * n;
        }
        long transit = "06".equals(payType) ? 0 : shop.get("transit_price").getAsLong();
        if (amount != null && !amount.equals(String.valueOf(total + transit))) throw refuse("订单金额有误，请重新提交");
        order.addProperty("transit_price", transit);
        order.addProperty("total_price", total + transit);
        order.add("product_list", bought);
        for (JsonElement e : bought) {
            JsonObject line = e.getAsJsonObject(), m = ShopApi.model(ShopApi.product(s, str(line, "product_id")), str(line, "model_index"));
            m.addProperty("stock", m.get("stock").getAsInt() - line.get("amount").getAsInt());
            JsonObject inCart = s.find("shop_carts", "resident_id", str(r.resident, "resident_id"), "product_id", str(line, "product_id"),
                    "model_index", str(line, "model_index"));
            if (inCart != null) s.list("shop_carts").remove(inCart);
        }
        s.list("shop_orders").add(order);
        return order;
    }

    /** Puts the order's amounts back on the stock and marks it cancelled. */
    private static void cancel(CommunityServer s, JsonObject order) {
        for (JsonElement e : order.getAsJsonArray("product_list")) {
            JsonObject line = e.getAsJsonObject(), m = ShopApi.model(ShopApi.product(s, str(line, "product_id")), str(line, "model_index"));
            m.addProperty("stock", m.get("stock").getAsInt() + line.get("amount").getAsInt());
        }
        order.addProperty("order_status", 0);
    }

    /** The caller's order named by order_id. */
    private static JsonObject order(CommunityServer s, Req r) {
        JsonObject order = s.find("shop_orders", "order_id", String.valueOf(r.s("order_id")), "resident_id", str(r.resident, "resident_id"));
        if (order == null) throw refuse("订单不存在");
        return order;
    }

    private static List<JsonObject> addresses(CommunityServer s, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("shop_addresses")) {
            if (str(e.getAsJsonObject(), "resident_id").equals(str(r.resident, "resident_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject address(CommunityServer s, Req r, String id) {
        JsonObject a = id == null ? null : s.find("shop_addresses", "address_id", id, "resident_id", str(r.resident, "resident_id"));
        if (a == null) throw refuse("请选择收货地址");
        return a;
    }

    /** WidgetHelper.mergeAllStream: count of groups, then per group a count of images, then length and bytes of each. */
    private static List<List<byte[]>> imageGroups(byte[] stream) {
        List<List<byte[]>> groups = new ArrayList<>();
        if (stream == null || stream.length < 4) return groups;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream))) {
            for (int g = in.readInt(); g > 0; g--) {
                List<byte[]> imgs = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--) {
                    byte[] img = new byte[in.readInt()];
                    in.readFully(img);
                    imgs.add(img);
                }
                groups.add(imgs);
            }
        } catch (IOException e) {
            throw refuse("图片数据不完整");
        }
        return groups;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }
}
