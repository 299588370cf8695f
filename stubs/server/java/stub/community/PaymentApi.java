package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.community.CommunityServer.Req;

/**
 * rest/payment/*: life bills and the advance-pay balance, in yuan (strings such as "35.20"). The bills of
 * each house (db "pay_bills": item, period, readings, amount, paid), each resident's balance and points
 * (db "pay_wallets"), the payments (db "pay_history") and the online orders (db "pay_orders":
 * bussiness_type 0 recharge, 1 bill or a business code's top-up; order_status "0" unpaid, "1" paid).
 * WeChat answers no order here: one is paid only by paid(), which a test calls. Adds BusinessApi and
 * CouponApi too, and seeds the "pay_*" users, residents and reserved rooms of its data file.
 */
public final class PaymentApi {

    private static final String[] ROOM = {"community_id", "building_no", "unit_no", "room_no"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void add(CommunityServer s) {
        String[][] seeds = {{"pay_users", "users"}, {"pay_residents", "residents"}, {"pay_reserved", "reserved"}};
        for (String[] k : seeds) s.list(k[1]).addAll(s.list(k[0]));
        BusinessApi.add(s);
        CouponApi.add(s);

        s.on("rest/payment/getItemListByHouse", true, r -> {
            Map<Integer, String> items = new TreeMap<>();
            for (JsonObject b : bills(s, r.resident, null, false)) items.put(b.get("item_id").getAsInt(), str(b, "item_name"));
            JsonArray data = new JsonArray();
            items.forEach((id, name) -> {
                JsonObject item = new JsonObject();
                item.addProperty("item_id", id);
                item.addProperty("item_name", name);
                data.add(item);
            });
            return data(data);
        });
        // the house's unpaid bills (of one item when item_id is given), oldest first
        s.on("rest/payment/queryBillList", true, r -> {
            JsonArray data = new JsonArray();
            for (JsonObject b : bills(s, r.resident, r.s("item_id"), true)) {
                JsonObject item = new JsonObject();
                for (String k : new String[] {"record_id", "item_name", "begin_time", "end_time", "amount"}) item.add(k, b.get(k));
                item.addProperty("state", "未缴费");
                data.add(item);
            }
            return data(data);
        });
        s.on("rest/payment/queryBillDetail", true, r -> {
            JsonObject bill = null;
            for (JsonObject b : bills(s, r.resident, null, false)) {
                if (str(b, "record_id").equals(r.s("bill_id"))) bill = b;
            }
            if (bill == null) throw refuse("账单不存在");
            JsonObject d = new JsonObject();
            d.addProperty("house_name", FaultApi.room(s, r.resident));
            d.add("charge_item_name", bill.get("item_name"));
            for (String k : new String[] {"begin_time", "end_time", "price", "begin_value", "end_value", "count", "amount", "amount_remark", "remark"}) {
                if (bill.has(k)) d.add(k, bill.get(k));
            }
            return data(d);
        });
        s.on("rest/payment/getBalance", true, r -> {
            JsonObject d = new JsonObject();
            d.addProperty("balance", str(wallet(s, r.resident), "balance"));
            return data(d);
        });
        s.on("rest/payment/getNeedPayAmount", true, r -> {
            JsonObject d = new JsonObject();
            d.addProperty("amount", need(due(s, r.resident, r.s("item_id"), r.s("start_time"), r.s("end_time"))).toPlainString());
            return data(d);
        });
        // the whole amount from the balance, nothing online
        s.on("rest/payment/pay", true, r -> {
            List<JsonObject> due = due(s, r.resident, r.s("item_id"), r.s("start_time"), r.s("end_time"));
            BigDecimal use = yuan(r.s("use_advance_pay_amount"));
            if (yuan(r.s("amount")).signum() != 0 || use.compareTo(need(due)) != 0) throw refuse("支付金额与账单金额不符");
            settle(s, r.resident, due, use);
            return ok();
        });
        s.on("rest/payment/queryHistoryList", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("pay_history")) {
                if (str(e.getAsJsonObject(), "resident_id").equals(str(r.resident, "resident_id"))) list.add(e.getAsJsonObject());
            }
            list.sort(Comparator.comparing((JsonObject h) -> str(h, "create_date")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject h : list) {
                JsonObject item = h.deepCopy();
                item.remove("resident_id");
                data.add(item);
            }
            return data(data);
        });
        s.on("rest/payment/createOrder", true, r -> {
            JsonObject bd = r.p.has("bussiness_data") && r.p.get("bussiness_data").isJsonObject()
                    ? r.p.getAsJsonObject("bussiness_data") : new JsonObject();
            BigDecimal amount = yuan(r.s("amount"));
            if (amount.signum() <= 0 || amount.scale() > 2) throw refuse("支付金额不正确");
            String type = r.s("bussiness_type");
            if (bd.has("business_type_code")) {
                BusinessApi.save(s, r.resident, str(bd, "business_type_code"), str(bd, "business_codes"));
            } else if ("1".equals(type)) {
                List<JsonObject> due = due(s, r.resident, str(bd, "item_id"), str(bd, "start_time"), str(bd, "end_time"));
                BigDecimal use = yuan(str(bd, "use_advance_pay_amount"));
                if (use.signum() < 0 || use.compareTo(balance(s, r.resident)) > 0) throw refuse("预存款余额不足");
                if (use.add(amount).compareTo(need(due)) != 0) throw refuse("支付金额与账单金额不符");
            } else if (!"0".equals(type)) {
                throw refuse("业务类型不正确");
            }
            JsonObject order = new JsonObject();
            order.addProperty("order_id", s.newId());
            order.addProperty("resident_id", str(r.resident, "resident_id"));
            order.addProperty("amount", amount.toPlainString());
            order.addProperty("pay_type", r.s("pay_type"));
            order.addProperty("bussiness_type", type);
            order.add("bussiness_data", bd);
            order.addProperty("order_status", "0");
            s.list("pay_orders").add(order);
            JsonObject d = new JsonObject();
            d.add("order_id", order.get("order_id"));
            return data(d);
        });
        s.on("rest/payment/getPayId", true, r -> {
            JsonObject order = order(s, r);
            if (!"0".equals(str(order, "order_status"))) throw refuse("订单已支付");
            order.addProperty("pay_id", s.newId());
            JsonObject d = new JsonObject();
            d.add("pay_id", order.get("pay_id"));
            return data(d);
        });
        s.on("rest/payment/queryPayResult", true, r -> {
            JsonObject d = new JsonObject();
            d.add("order_status", order(s, r).get("order_status"));
            return data(d);
        });
    }

    /** What WeChat's notice would do once the payer paid: marks the order paid and books it. Only tests call it. */
    public static void paid(CommunityServer s, String orderId) {
        synchronized (s) {
            JsonObject order = s.find("pay_orders", "order_id", String.valueOf(orderId));
            if (order == null || !"0".equals(str(order, "order_status"))) throw new IllegalStateException("no unpaid order " + orderId);
            JsonObject resident = s.find("residents", "resident_id", str(order, "resident_id"));
            JsonObject bd = order.getAsJsonObject("bussiness_data");
            BigDecimal amount = order.get("amount").getAsBigDecimal();
            if (bd.has("business_type_code")) {
                history(s, resident, s.db.getAsJsonObject("pay_business_names").get(str(bd, "business_type_code")).getAsString(), amount);
            } else if ("1".equals(str(order, "bussiness_type"))) {
                List<JsonObject> due = due(s, resident, str(bd, "item_id"), str(bd, "start_time"), str(bd, "end_time"));
                settle(s, resident, due, yuan(str(bd, "use_advance_pay_amount")));
            } else {
                wallet(s, resident).addProperty("balance", balance(s, resident).add(amount).toPlainString());
                history(s, resident, "", amount);
            }
            order.addProperty("order_status", "1");
        }
    }

    /** The bills of the resident's house, of one item if itemId is given, only the unpaid ones if unpaid, oldest first. */
    private static List<JsonObject> bills(CommunityServer s, JsonObject resident, String itemId, boolean unpaid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("pay_bills")) {
            JsonObject b = e.getAsJsonObject();
            boolean mine = true;
            for (String k : ROOM) mine &= String.valueOf(str(b, k)).equals(str(resident, k));
            if (mine && (itemId == null || itemId.equals(str(b, "item_id"))) && !(unpaid && b.get("paid").getAsBoolean())) list.add(b);
        }
        list.sort(Comparator.comparing(b -> str(b, "begin_time")));
        return list;
    }

    /** The item's unpaid bills within start..end; refused when there are none. */
    private static List<JsonObject> due(CommunityServer s, JsonObject resident, String itemId, String start, String end) {
        if (itemId == null || start == null || end == null) throw refuse("请选择缴费项目");
        List<JsonObject> due = new ArrayList<>();
        for (JsonObject b : bills(s, resident, itemId, true)) {
            if (str(b, "begin_time").compareTo(start) >= 0 && str(b, "end_time").compareTo(end) <= 0) due.add(b);
        }
        if (due.isEmpty()) throw refuse("该时间段没有待缴账单");
        return due;
    }

    private static BigDecimal need(List<JsonObject> due) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject b : due) sum = sum.add(b.get("amount").getAsBigDecimal());
        return sum;
    }

    /** Pays the bills, use of it from the balance. */
    private static void settle(CommunityServer s, JsonObject resident, List<JsonObject> due, BigDecimal use) {
        BigDecimal balance = balance(s, resident);
        if (use.signum() < 0 || use.compareTo(balance) > 0) throw refuse("预存款余额不足");
        wallet(s, resident).addProperty("balance", balance.subtract(use).toPlainString());
        for (JsonObject b : due) b.addProperty("paid", true);
        history(s, resident, str(due.get(0), "item_name"), need(due));
    }

    private static void history(CommunityServer s, JsonObject resident, String itemName, BigDecimal amount) {
        JsonObject h = new JsonObject();
        h.addProperty("resident_id", str(resident, "resident_id"));
        h.addProperty("item_name", itemName);
        h.addProperty("create_date", LocalDateTime.now().format(TIME));
        h.addProperty("amount", amount.setScale(2).toPlainString());
        h.addProperty("state", itemName.isEmpty() ? "已到账" : "已缴费");
        s.list("pay_history").add(h);
    }

    /** The resident's balance and points, made (empty) on first use. */
    static JsonObject wallet(CommunityServer s, JsonObject resident) {
        JsonObject w = s.find("pay_wallets", "resident_id", str(resident, "resident_id"));
        if (w == null) {
            w = new JsonObject();
            w.addProperty("resident_id", str(resident, "resident_id"));
            w.addProperty("balance", "0.00");
            w.addProperty("points", 0);
            s.list("pay_wallets").add(w);
        }
        return w;
    }

    private static BigDecimal balance(CommunityServer s, JsonObject resident) {
        return wallet(s, resident).get("balance").getAsBigDecimal();
    }

    private static BigDecimal yuan(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            throw refuse("金额不正确");
        }
    }

    /** The caller's order named by order_id. */
    private static JsonObject order(CommunityServer s, Req r) {
        JsonObject order = s.find("pay_orders", "order_id", String.valueOf(r.s("order_id")), "resident_id", str(r.resident, "resident_id"));
        if (order == null) throw refuse("订单不存在");
        return order;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }
}
