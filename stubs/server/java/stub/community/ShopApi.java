package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stub.community.CommunityServer.Req;

/**
 * rest/supermarket/* of the shop: shop types and product labels (db "shop_types", "shop_labels"), the shops with their
 * categories, delivery price and payment options (db "shop_supermarkets"), the products with their models' stock and
 * price in fen (db "shop_products"), evaluations (db "shop_evaluations"), each resident's cart lines (db "shop_carts")
 * and favourites (db "shop_collections": kind 1 a shop, 2 a product), and the recommended merchants (db
 * "shop_merchants"). Adds ShopOrderApi, and seeds the "shop_*" users and residents of its data file.
 */
final class ShopApi {

    static void add(CommunityServer s) {
        s.list("users").addAll(s.list("shop_users"));
        s.list("residents").addAll(s.list("shop_residents"));
        ShopOrderApi.add(s);

        s.on("rest/supermarket/querySupermarketType", true, r -> {
            JsonObject o = ok();
            o.add("supermarket_type_list", s.list("shop_types"));
            return o;
        });
        s.on("rest/supermarket/querySupermarketList", true, r -> {
            List<JsonObject> shops = new ArrayList<>();
            for (JsonElement e : s.list("shop_supermarkets")) {
                String type = r.s("supermarket_type_id");
                if (type == null || type.equals(str(e.getAsJsonObject(), "supermarket_type_id"))) shops.add(e.getAsJsonObject());
            }
            JsonObject o = ok();
            o.add("supermarket_list", page(shopItems(s, r, shops), r));
            o.addProperty("total_count", shops.size());
            return o;
        });
        // FjhhFragment asks community//rest/...: the path after "community/" starts with a slash
        for (String path : new String[] {"rest/supermarket/queryProductLabel", "/rest/supermarket/queryProductLabel"}) {
            s.on(path, true, r -> {
                JsonObject o = ok();
                o.add("product_label_list", s.list("shop_labels"));
                return o;
            });
        }
        for (String path : new String[] {"rest/supermarket/queryProductList", "/rest/supermarket/queryProductList"}) {
            s.on(path, true, r -> {
                List<JsonObject> shops = new ArrayList<>();
                for (JsonElement e : s.list("shop_supermarkets")) shops.add(e.getAsJsonObject());
                double[] at = at(s, r);
                shops.sort(Comparator.comparingDouble(shop -> distance(at, shop)));
                JsonArray list = new JsonArray();
                for (JsonObject shop : shops) {
                    for (JsonObject p : products(s, str(shop, "supermarket_id"))) {
                        String label = r.s("product_label_id");
                        if (label == null || label.equals(str(p, "product_label_id"))) list.add(productItem(p));
                    }
                }
                JsonObject o = ok();
                o.add("product_list", page(list, r));
                return o;
            });
        }
        s.on("rest/supermarket/searchSupermarket", true, r -> {
            String content = String.valueOf(r.s("content")).trim();
            List<JsonObject> shops = new ArrayList<>();
            for (JsonElement e : s.list("shop_supermarkets")) {
                JsonObject shop = e.getAsJsonObject();
                if (str(shop, "supermarket_name").contains(content) || str(shop, "supermarket_desc").contains(content)) shops.add(shop);
            }
            JsonObject o = ok();
            o.add("supermarket_list", shopItems(s, r, shops));
            return o;
        });
        // in one shop (supermarket_id) or all; by name (content) or by category (product_type_id, -1: all)
        s.on("rest/supermarket/searchProduct", true, r -> {
            String content = r.s("content"), type = r.s("product_type_id");
            JsonArray list = new JsonArray();
            for (JsonObject p : products(s, r.s("supermarket_id"))) {
                if (content != null && !str(p, "product_name").contains(content.trim())) continue;
                if (type != null && !"-1".equals(type) && !type.equals(str(p, "product_type_id"))) continue;
                list.add(productItem(p));
            }
            JsonObject o = ok();
            o.add("product_list", list);
            return o;
        });
        // the shop and its categories, each with its best-selling products
        s.on("rest/supermarket/querySupermarketDetail", true, r -> {
            JsonObject shop = shop(s, r.s("supermarket_id"));
            JsonObject o = ok();
            for (String k : new String[] {"supermarket_id", "merchant_id", "supermarket_name", "supermarket_desc", "icon_url", "img", "address"}) {
                o.add(k, shop.get(k));
            }
            o.addProperty("is_collection", collected(s, r, "1", str(shop, "supermarket_id")) ? "1" : "2");
            JsonArray hot = new JsonArray();
            for (JsonElement e : shop.getAsJsonArray("product_types")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                List<JsonObject> ps = new ArrayList<>();
                for (JsonObject p : products(s, str(shop, "supermarket_id"))) {
                    if (str(p, "product_type_id").equals(str(type, "product_type_id"))) ps.add(p);
                }
                ps.sort(Comparator.comparingInt((JsonObject p) -> p.get("product_amount").getAsInt()).reversed());
                JsonArray items = new JsonArray();
                for (JsonObject p : ps.subList(0, Math.min(4, ps.size()))) items.add(productItem(p));
                type.add("product_list", items);
                hot.add(type);
            }
            o.add("hot_list", hot);
            o.addProperty("cart_count", cart(s, r).size());
            return o;
        });
        s.on("rest/supermarket/queryProductDetail", true, r -> {
            JsonObject p = product(s, r.s("product_id")), shop = shop(s, str(p, "supermarket_id"));
            JsonObject o = ok();
            for (String k : new String[] {"product_id", "product_name", "product_desc", "product_amount", "imgs", "supermarket_id", "product_model_list"}) {
                o.add(k, p.get(k));
            }
            for (String k : new String[] {"supermarket_name", "supermarket_desc", "icon_url", "merchant_id", "product_range"}) o.add(k, shop.get(k));
            o.addProperty("price", price(p));
            o.addProperty("is_collection", collected(s, r, "2", str(p, "product_id")) ? "1" : "2");
            o.addProperty("cart_count", cart(s, r).size());
            return o;
        });
        s.on("rest/supermarket/queryEvaluationList", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.list("shop_evaluations")) {
                if (str(e.getAsJsonObject(), "product_id").equals(r.s("product_id"))) list.add(e.getAsJsonObject());
            }
            list.sort(Comparator.comparing((JsonObject e) -> str(e, "evaluation_time")).reversed());
            JsonArray newest = new JsonArray();
            list.forEach(newest::add);
            JsonObject o = ok();
            o.add("evaluation_list", page(newest, r));
            o.addProperty("total_count", newest.size());
            return o;
        });
        // operate_type 11/10: collect or drop a shop; 21/20: a product
        s.on("rest/supermarket/editCollection", true, r -> {
            String type = String.valueOf(r.s("operate_type")), id = r.s("operate_id");
            if (!type.matches("[12][01]")) throw refuse("操作类型不正确");
            String kind = type.substring(0, 1);
            if ("1".equals(kind)) shop(s, id); else product(s, id);
            JsonObject c = s.find("shop_collections", "resident_id", str(r.resident, "resident_id"), "kind", kind, "id", id);
            if (type.endsWith("1") && c == null) {
                c = new JsonObject();
                c.add("resident_id", r.resident.get("resident_id"));
                c.addProperty("kind", kind);
                c.addProperty("id", id);
                s.list("shop_collections").add(c);
            } else if (type.endsWith("0") && c != null) {
                s.list("shop_collections").remove(c);
            }
            return ok();
        });
        s.on("rest/supermarket/queryCollectedProduct", true, r -> {
            JsonArray list = new JsonArray();
            for (String id : collections(s, r, "2")) list.add(productItem(product(s, id)));
            JsonObject o = ok();
            o.add("product_list", list);
            return o;
        });
        s.on("rest/supermarket/queryCollectedSupermarket", true, r -> {
            JsonArray list = new JsonArray();
            for (String id : collections(s, r, "1")) {
                JsonObject shop = shop(s, id), item = new JsonObject();
                for (String k : new String[] {"supermarket_id", "merchant_id", "supermarket_name", "supermarket_desc", "icon_url"}) item.add(k, shop.get(k));
                list.add(item);
            }
            JsonObject o = ok();
            o.add("supermarket_list", list);
            return o;
        });
        // sets the line's amount (adding the line when the cart has none); has_product: whether it had one
        s.on("rest/supermarket/editCart", true, r -> {
            JsonObject p = product(s, r.s("product_id")), m = model(p, r.s("model_index"));
            int amount;
            try {
                amount = Integer.parseInt(String.valueOf(r.s("amount")));
            } catch (NumberFormatException e) {
                throw refuse("商品数量不正确");
            }
            if (amount < 1) throw refuse("商品数量不能为零");
            if (amount > m.get("stock").getAsInt()) throw refuse("商品库存不足");
            JsonObject line = s.find("shop_carts", "resident_id", str(r.resident, "resident_id"), "product_id", str(p, "product_id"),
                    "model_index", str(m, "model_index"));
            JsonObject o = ok();
            o.addProperty("has_product", line == null ? "0" : "1");
            if (line == null) {
                line = new JsonObject();
                line.add("resident_id", r.resident.get("resident_id"));
                line.add("product_id", p.get("product_id"));
                line.add("model_index", m.get("model_index"));
                s.list("shop_carts").add(line);
            }
            line.addProperty("amount", amount);
            return o;
        });
        // the lines grouped by shop, in the order the shops were first added
        s.on("rest/supermarket/queryCartList", true, r -> {
            JsonArray carts = new JsonArray();
            for (JsonObject line : cart(s, r)) {
                JsonObject p = product(s, str(line, "product_id")), shop = shop(s, str(p, "supermarket_id")), group = null;
                for (JsonElement g : carts) {
                    if (str(g.getAsJsonObject(), "merchant_id").equals(str(shop, "merchant_id"))) group = g.getAsJsonObject();
                }
                if (group == null) {
                    group = new JsonObject();
                    group.add("merchant_id", shop.get("merchant_id"));
                    group.add("supermarket_name", shop.get("supermarket_name"));
                    group.add("product_list", new JsonArray());
                    carts.add(group);
                }
                group.getAsJsonArray("product_list").add(orderLine(p, str(line, "model_index"), line.get("amount").getAsInt()));
            }
            JsonObject o = ok();
            o.add("cart_list", carts);
            return o;
        });
        s.on("rest/supermarket/deleteCartProduct", true, r -> {
            JsonArray products = r.s("products") == null ? new JsonArray() : JsonParser.parseString(r.s("products")).getAsJsonArray();
            if (products.size() == 0) throw refuse("请选择要删除的商品");
            for (JsonElement e : products) {
                JsonObject line = s.find("shop_carts", "resident_id", str(r.resident, "resident_id"), "product_id",
                        str(e.getAsJsonObject(), "product_id"), "model_index", str(e.getAsJsonObject(), "model_index"));
                if (line != null) s.list("shop_carts").remove(line);
            }
            return ok();
        });
        // J: pageNo counts pages from 0
        s.on("rest/supermarket/recommendBusiness", true, r -> {
            int size = Integer.parseInt(String.valueOf(r.s("pageSize"))), from = Integer.parseInt(String.valueOf(r.s("pageNo"))) * size;
            JsonArray all = s.list("shop_merchants"), data = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) data.add(all.get(i));
            JsonObject o = ok();
            o.add("data", data);
            o.addProperty("totalNum", all.size());
            return o;
        });
    }

    static JsonObject shop(CommunityServer s, String id) {
        JsonObject shop = id == null ? null : s.find("shop_supermarkets", "supermarket_id", id);
        if (shop == null) throw refuse("店铺不存在");
        return shop;
    }

    static JsonObject product(CommunityServer s, String id) {
        JsonObject p = id == null ? null : s.find("shop_products", "product_id", id);
        if (p == null) throw refuse("商品不存在或已下架");
        return p;
    }

    static JsonObject model(JsonObject product, String index) {
        for (JsonElement e : product.getAsJsonArray("product_model_list")) {
            if (str(e.getAsJsonObject(), "model_index").equals(index)) return e.getAsJsonObject();
        }
        throw refuse("请选择商品型号");
    }

    /** A line as the cart and orders show it: the model's price in fen, as text. */
    static JsonObject orderLine(JsonObject p, String modelIndex, int amount) {
        JsonObject m = model(p, modelIndex), line = new JsonObject();
        line.add("product_id", p.get("product_id"));
        line.add("product_name", p.get("product_name"));
        line.add("supermarket_id", p.get("supermarket_id"));
        line.add("model_index", m.get("model_index"));
        line.add("model_name", m.get("model_name"));
        line.addProperty("price", str(m, "price"));
        line.addProperty("amount", amount);
        line.addProperty("imgs", str(p, "imgs").split(",")[0]);
        return line;
    }

    /** The caller's cart lines. */
    static List<JsonObject> cart(CommunityServer s, Req r) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : s.list("shop_carts")) {
            if (str(e.getAsJsonObject(), "resident_id").equals(str(r.resident, "resident_id"))) lines.add(e.getAsJsonObject());
        }
        return lines;
    }

    /** The products of one shop, or of all when id is null. */
    private static List<JsonObject> products(CommunityServer s, String shopId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("shop_products")) {
            if (shopId == null || shopId.equals(str(e.getAsJsonObject(), "supermarket_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject productItem(JsonObject p) {
        JsonObject item = new JsonObject();
        for (String k : new String[] {"product_id", "product_name", "imgs", "supermarket_id"}) item.add(k, p.get(k));
        item.addProperty("price", price(p));
        return item;
    }

    /** The models' price in fen: one price, or "lowest-highest". */
    private static String price(JsonObject p) {
        long low = Long.MAX_VALUE, high = 0;
        for (JsonElement e : p.getAsJsonArray("product_model_list")) {
            long v = e.getAsJsonObject().get("price").getAsLong();
            low = Math.min(low, v);
            high = Math.max(high, v);
        }
        return low == high ? String.valueOf(low) : low + "-" + high;
    }

    /** The shops nearest first, with their distance in metres and up to three best-selling products. */
    private static JsonArray shopItems(CommunityServer s, Req r, List<JsonObject> shops) {
        double[] at = at(s, r);
        shops.sort(Comparator.comparingDouble(shop -> distance(at, shop)));
        JsonArray list = new JsonArray();
        for (JsonObject shop : shops) {
            JsonObject item = new JsonObject();
            for (String k : new String[] {"supermarket_id", "merchant_id", "supermarket_name", "supermarket_desc", "icon_url"}) item.add(k, shop.get(k));
            item.addProperty("supermarket_distance", Math.round(distance(at, shop)));
            List<JsonObject> ps = products(s, str(shop, "supermarket_id"));
            ps.sort(Comparator.comparingInt((JsonObject p) -> p.get("product_amount").getAsInt()).reversed());
            JsonArray hot = new JsonArray();
            for (JsonObject p : ps.subList(0, Math.min(3, ps.size()))) {
                JsonObject h = new JsonObject();
                h.add("product_id", p.get("product_id"));
                h.addProperty("imgs", str(p, "imgs").split(",")[0]);
                hot.add(h);
            }
            item.add("hot_product_list", hot);
            list.add(item);
        }
        return list;
    }

    /** Where the caller is: lat, lng as sent; while the phone has no fix yet (0, 0), the caller's community. */
    private static double[] at(CommunityServer s, Req r) {
        double lat = parse(r.s("lat")), lng = parse(r.s("lng"));
        if (lat == 0 && lng == 0) {
            JsonObject c = CommunityApi.community(s, str(r.resident, "community_id"));
            return new double[] {c.get("lat").getAsDouble(), c.get("lng").getAsDouble()};
        }
        return new double[] {lat, lng};
    }

    private static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Metres along the earth's surface. */
    private static double distance(double[] at, JsonObject shop) {
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(shop.get("lat").getAsDouble());
        double dLat = la2 - la1, dLng = Math.toRadians(shop.get("lng").getAsDouble() - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Items start..start+count of list (all when the request names no count). */
    private static JsonArray page(JsonArray list, Req r) {
        if (r.s("count") == null) return list;
        int start = (int) parse(r.s("start")), count = (int) parse(r.s("count"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + count); i++) page.add(list.get(i));
        return page;
    }

    private static boolean collected(CommunityServer s, Req r, String kind, String id) {
        return s.find("shop_collections", "resident_id", str(r.resident, "resident_id"), "kind", kind, "id", id) != null;
    }

    private static List<String> collections(CommunityServer s, Req r, String kind) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.list("shop_collections")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "resident_id").equals(str(r.resident, "resident_id")) && kind.equals(str(c, "kind"))) ids.add(str(c, "id"));
        }
        return ids;
    }
}
