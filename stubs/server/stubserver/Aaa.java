/*
 * The stand-in's account and billing side (AAA "scaaa_*" calls, orders, payments, coupon cards).
 * Users, tokens, verify codes, orders and cards are kept while it runs. Orders stay unpaid: only
 * StubServer.markOrderPaid, a test's own call, marks one paid. Part of the stand-in; see StubServer.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.date;
import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;

final class Aaa {
    static final long DAY = 24L * 3600 * 1000;
    private static final List<String> PAYMENT = Arrays.asList("create_pay_order", "weixinpay_app_pay", "alipay_app_pay",
            "initiate_payment", "business_status_query", "get_pay_channel_list", "exchange_video_coupon");

    static final class User {
        String id, phone = "", password = "", name, sex = "1", age = "2000-01-01", addr = "", occupation = "", head, token;
        int growth;
    }

    static final class Order {
        String id, user, product, videoId, videoName, price;
        long created, paid;
        boolean failed;
    }

    static final class Card {
        String sn, type, user;
        long created;
        boolean used;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tickets = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Card> cards = new ArrayList<>();
    /** user id + "/" + video id of coupons exchanged for a video. */
    final List<String> exchanged = new ArrayList<>();
    private final StubServer server;
    private final Random random = new Random();

    Aaa(StubServer server) {
        this.server = server;
    }

    // ---- sessions ----

    User byPhone(String phone) {
        for (User u : users.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
        return null;
    }

    /** The logged-in user of a request: a known nns_user_id whose nns_webtoken is its current token. */
    User session(StubServer.Req q) {
        User u = users.get(q.p("nns_user_id"));
        return u != null && u.token != null && u.token.equals(q.p("nns_webtoken")) ? u : null;
    }

    /** A known user whose request carries a token that is no longer (or never was) its current one. */
    boolean expired(StubServer.Req q) {
        return users.containsKey(q.p("nns_user_id")) && q.has("nns_webtoken") && session(q) == null;
    }

    /** Why a call needing a session was refused: 300104 expired token, 300101 not logged in. */
    String refusal(StubServer.Req q) {
        return users.containsKey(q.p("nns_user_id")) ? "300104" : "300101";
    }

    static Map<String, Object> result(String subState, String reason) {
        String state = subState.startsWith("3000") ? "300000" : subState;
        return obj("result", obj("state", state, "sub_state", subState, "reason", reason));
    }

    long vipEnd(User u) {
        long end = 0;
        for (Order o : orders.values()) {
            if (o.user.equals(u.id) && o.paid > 0 && o.product.equals("koznak_vip_auth")) end = Math.max(end, until(o));
        }
        return end;
    }

    long until(Order o) {
        Data.Product p = server.data.product(o.product);
        return o.paid + (p == null ? 0 : p.days) * DAY;
    }

    Map<String, Object> userJson(User u) {
        long vip = vipEnd(u);
        boolean isVip = vip > System.currentTimeMillis();
        return obj("id", u.id, "telephone", u.phone, "name", u.name, "sex", u.sex, "age", u.age, "occupation", u.occupation,
                "addr", u.addr, "headimgurl", u.head, "user_growth_value", String.valueOf(u.growth),
                "user_level_begin_time", vip > 0 ? date("yyyy-MM-dd", vip - 30 * DAY) : "",
                "user_level_end_time", vip > 0 ? date("yyyy-MM-dd", vip) : "",
                "user_vip_level_detail_info", obj("nns_vip_level", isVip ? "1" : "0", "nns_vip_name", isVip ? "VIP" : "",
                        "nns_img_h", server.base + "/img/vip_h.png", "nns_status", isVip ? "1" : "0"));
    }

    private Map<String, Object> loggedIn(String subState, User u) {
        Map<String, Object> m = result(subState, "ok");
        m.put("user", userJson(u));
        m.put("auth", obj("web_token", u.token));
        return m;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** A verify code sent to the phone and not yet used. */
    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private User newUser(String id) {
        User u = new User();
        u.id = id;
        u.name = id;
        u.head = server.base + "/img/head_" + id + ".png";
        users.put(id, u);
        return u;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    // ---- calls ----

    StubServer.Resp handle(String func, StubServer.Req q) {
        User u = session(q);
        switch (func) {
            case "scaaa_user_exist":
                return json(result(byPhone(q.p("nns_user_id")) != null || users.containsKey(q.p("nns_user_id")) ? "309004" : "309006", "ok"));
            case "scaaa_get_verify_code_by_mobile": {
                String phone = q.p("nns_user_telephone");
                if (!validPhone(phone)) return json(result("309001", "bad phone number"));
                // The code is only stored in codes, keyed by phone, and no message goes to the
                // phone; asking again replaces the earlier code, so only the latest one passes
                // codeOk.
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return json(result("300009", "sent"));
            }
            case "scaaa_register_user": {
                String phone = q.p("nns_user_telephone");
                if (!validPhone(phone)) return json(result("309001", "bad phone number"));
                if (!codeOk(phone, q.p("nns_verify_code"))) return json(result("309009", "wrong verify code"));
                if (byPhone(phone) != null || users.containsKey(phone)) return json(result("309004", "user exists"));
                codes.remove(phone);
                User n = newUser(phone);
                n.phone = phone;
                n.password = q.p("nns_user_password");
                return json(result("300009", "registered"));
            }
            case "scaaa_confirm_reset_user_password": {
                String phone = q.p("nns_user_telephone");
                User r = byPhone(phone);
                if (!validPhone(phone) || r == null) return json(result("309001", "bad phone number"));
                if (!codeOk(phone, q.p("nns_code"))) return json(result("309009", "wrong verify code"));
                codes.remove(phone);
                r.password = q.p("nns_user_password");
                r.token = null;
                return json(result("300009", "password reset"));
            }
            case "scaaa_user_login": {
                User l;
                if (q.p("nns_login_type").equals("ticket")) {
                    String id = tickets.remove(q.p("nns_ticket"));
                    if (id == null) return json(result("300201", "no such user"));
                    l = users.containsKey(id) ? users.get(id) : newUser(id);
                } else {
                    l = byPhone(q.p("nns_user_id"));
                    if (l == null) return json(result("300201", "no such user"));
                    if (!l.password.equals(q.p("nns_user_password"))) return json(result("300203", "wrong password"));
                }
                l.token = token();
                return json(loggedIn("300000", l));
            }
            case "scaaa_user_logout":
                if (u != null) u.token = null;
                return json(result("300000", "logged out"));
            case "scaaa_refresh_token":
                return json(u != null ? loggedIn("300007", u) : result(refusal(q), "login again"));
            case "scaaa_get_login_scan_code": {
                String ticket = "t" + token();
                // No scan is needed: the ticket works at once for a ticket login, which makes or
                // reuses the user "qq" or "wx" followed by nns_extend_param, and it works only
                // once because login removes it from tickets.
                tickets.put(ticket, (q.p("nns_type").startsWith("qq") ? "qq" : "wx") + q.p("nns_extend_param"));
                Map<String, Object> m = result("300000", "ok");
                m.put("data", obj("ticket", ticket, "url", server.base + "/web/qq_login.html"));
                return json(m);
            }
            default:
                break;
        }
        if (!func.startsWith("scaaa_") && !PAYMENT.contains(func)) return StubServer.text(404, "text/plain", "unknown nns_func " + func);
        if (u == null) return json(result(refusal(q), "login again"));
        switch (func) {
            case "scaaa_get_user_info": {
                Map<String, Object> m = result("300001", "ok");
                m.put("user", userJson(u));
                return json(m);
            }
            case "scaaa_modify_user_password":
                if (!u.password.equals(q.p("nns_user_password"))) return json(result("309007", "wrong old password"));
                u.password = q.p("nns_user_new_password");
                u.token = null;
                return json(result("300009", "password changed"));
            case "scaaa_user_bind_telephone": {
                String phone = q.p("nns_telephone");
                if (!validPhone(phone)) return json(result("309001", "bad phone number"));
                if (!codeOk(phone, q.p("nns_code"))) return json(result("309009", "wrong verify code"));
                if (byPhone(phone) != null) return json(result("309004", "phone taken"));
                codes.remove(phone);
                u.phone = phone;
                u.password = "123456";
                return json(result("300009", "bound"));
            }
            case "scaaa_modify_user_info":
                if (q.p("nns_unbind_telephone").equals("1")) {
                    if (!u.phone.equals(q.p("nns_user_telephone"))) return json(result("309001", "not this user's phone"));
                    if (!codeOk(u.phone, q.p("nns_verify_code"))) return json(result("309009", "wrong verify code"));
                    codes.remove(u.phone);
                    u.phone = "";
                }
                return json(result("300000", "ok"));
            case "scaaa_change_user_head_img": {
                if (q.has("nns_name")) u.name = q.p("nns_name");
                if (q.has("nns_age")) u.age = q.p("nns_age");
                if (q.has("nns_addr")) u.addr = q.p("nns_addr");
                if (q.has("nns_sex")) u.sex = q.p("nns_sex");
                byte[] picture = q.files.get("nns_header_img");
                if (picture != null) u.head = server.upload(u.id, picture);
                Map<String, Object> m = result("300009", "ok");
                m.put("data", u.head);
                return json(m);
            }
            case "scaaa_do_integral_task":
                u.growth += 10;
                return json(result("300000", "ok"));
            case "scaaa_get_buy_product_list": {
                List<Object> list = new ArrayList<>();
                // No product named: every package on sale.
                for (String id : q.p("nns_product_id").split(",")) {
                    for (Data.Product p : server.data.products) {
                        if (!id.isEmpty() && !id.equals(p.product_id)) continue;
                        list.add(obj("id", p.product_id, "group_id", p.group_id, "product_id", p.product_id,
                                "product_name", p.product_name, "price", p.price, "favor_price", p.favor_price,
                                "exp_end_time", date("yyyy-MM-dd", System.currentTimeMillis() + p.days * DAY),
                                "product_intro", p.product_intro, "product_fee_id", p.product_fee_id));
                    }
                }
                Map<String, Object> m = result(list.isEmpty() ? "309000" : "300001", list.isEmpty() ? "no such product" : "ok");
                m.put("product", list);
                return json(m);
            }
            case "scaaa_get_order_history_list": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (!o.user.equals(u.id) || o.paid == 0) continue;
                    Data.Product p = server.data.product(o.product);
                    list.add(obj("video_id", o.videoId, "video_name", o.videoName, "product_id", o.product,
                            "product_name", p.product_name, "product_intro", p.product_intro, "product_platform_desc", "Android",
                            "price", o.price, "exp_begin_time", date("yyyy-MM-dd HH:mm:ss", o.paid),
                            "exp_end_time", date("yyyy-MM-dd HH:mm:ss", until(o)),
                            "is_expire", until(o) > System.currentTimeMillis() ? "1" : "2"));
                }
                Map<String, Object> m = result("300001", "ok");
                m.put("user_product", list);
                return json(m);
            }
            case "scaaa_get_user_cards": {
                List<Object> list = new ArrayList<>();
                String sn = q.p("nns_card_sn"), types = q.p("nns_card_type_ids");
                for (Card c : cards) {
                    if (!c.user.equals(u.id) || (!sn.isEmpty() && !sn.equals(c.sn))) continue;
                    if (sn.isEmpty() && (c.used != q.p("nns_use_state").equals("1") || (!types.isEmpty() && !types.contains(c.type)))) continue;
                    list.add(cardJson(c));
                }
                Map<String, Object> m = result(!sn.isEmpty() && list.isEmpty() ? "309000" : "300001", "ok");
                m.put("list", list);
                return json(m);
            }
            default:
                return payment(func, q, u);
        }
    }

    private StubServer.Resp payment(String func, StubServer.Req q, User u) {
        switch (func) {
            case "create_pay_order": {
                Data.Product p = server.data.product(q.p("nns_product_id"));
                if (p == null) return json(obj("result", obj("state", "1", "reason", "no such product")));
                Order o = new Order();
                o.id = "o" + (1000 + orders.size());
                o.user = u.id;
                o.product = p.product_id;
                o.videoId = q.p("nns_video_id");
                o.videoName = q.p("nns_name");
                o.price = p.favor_price;
                o.created = System.currentTimeMillis();
                orders.put(o.id, o);
                return json(obj("result", obj("state", "0", "reason", "ok"), "pay_order", obj("id", o.id, "state", "0"),
                        "buy_order", obj("id", o.id, "order_total_price", o.price)));
            }
            case "weixinpay_app_pay":
            case "alipay_app_pay":
            case "initiate_payment": {
                Order o = orders.get(q.p("nns_order_id"));
                if (o == null || !o.user.equals(u.id)) return json(obj("result", obj("state", "1", "reason", "no such order")));
                if (o.paid > 0) return json(obj("result", obj("state", "1", "reason", "already paid")));
                Data.Product p = server.data.product(o.product);
                if (q.p("nns_channel_id").equals("alipay_app_payment")) {
                    // The sign is the hex hashCode of order id plus price, not a signature Alipay
                    // would check, and partner and seller_id are fixed values.
                    return json(obj("result", obj("state", "0", "reason", "ok"), "partner", "2088000000000000", "seller_id", "pay@media.example",
                            "out_trade_no", o.id, "subject", p.product_name, "body", p.product_intro, "total_fee", o.price,
                            "notify_url", server.base + "/pay/notify", "service", "mobile.securitypay.pay", "payment_type", "1",
                            "_input_charset", "utf-8", "sign", Integer.toHexString((o.id + o.price).hashCode())));
                }
                // appid comes from the wxId entry of server.data.params and partnerid is fixed;
                // the sign is the same hashCode hex, not the MD5 or HMAC-SHA256 signature WeChat
                // Pay uses.
                return json(obj("result", obj("state", "0", "reason", "ok"), "appid", server.data.params.get("wxId"),
                        "partnerid", "1900000000", "prepayid", "prepay_" + o.id, "package", "Sign=WXPay",
                        "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "sign", Integer.toHexString((o.id + o.price).hashCode())));
            }
            case "business_status_query": {
                Order o = orders.get(q.p("nns_business_id"));
                if (o == null || !o.user.equals(u.id)) return json(obj("result", obj("state", "1", "reason", "no such order")));
                return json(obj("result", obj("state", "0", "reason", "ok"), "data", obj("status", o.paid > 0 ? "310001" : o.failed ? "310002" : "310003")));
            }
            case "get_pay_channel_list":
                return json(obj("result", obj("state", "0", "reason", "ok"),
                        "l", obj("il", new Object[]{obj("id", "wechat_app_payment"), obj("id", "alipay_app_payment")})));
            case "exchange_video_coupon": {
                Card c = null;
                for (Card k : cards) if (k.sn.equals(q.p("nns_card_sn")) && k.user.equals(u.id) && !k.used) c = k;
                if (c == null || server.data.video(q.p("nns_video_id")) == null) {
                    return json(obj("state", "1", "sub_state", "309000", "result", obj("state", "1", "reason", "card or video not valid")));
                }
                c.used = true;
                exchanged.add(u.id + "/" + q.p("nns_video_id"));
                return json(obj("state", "0", "sub_state", "300000", "result", obj("state", "0", "reason", "ok")));
            }
            default:
                return StubServer.text(404, "text/plain", "unknown nns_func " + func);
        }
    }

    // ---- entitlement, used by check_auth ----

    /** Whether the user may watch this episode: free, or paid for by a paid order or an exchanged card. */
    boolean entitled(User u, Data.Video v, int index) {
        if (v.products.isEmpty() || index < v.free) return true;
        if (u == null) return false;
        if (exchanged.contains(u.id + "/" + v.id)) return true;
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if (!o.user.equals(u.id) || o.paid == 0 || until(o) < now || !v.products.contains(o.product)) continue;
            if (o.product.equals("koznak_vip_auth") || o.videoId.equals(v.id)) return true;
        }
        return false;
    }

    /** The user's unused cards as the JSON text check_auth carries in coupon_info. */
    String couponInfo(User u) {
        List<Object> list = new ArrayList<>();
        for (Card c : cards) if (u != null && c.user.equals(u.id) && !c.used) list.add(obj("nns_card_sn", c.sn));
        return list.isEmpty() ? "" : StubServer.GSON.toJson(list);
    }

    private Map<String, Object> cardJson(Card c) {
        return obj("nns_id", c.sn, "nns_card_type_id", c.type, "nns_card_batch_id", "b1", "nns_card_sn", c.sn,
                "nns_use_state", c.used ? "1" : "0", "nns_create_time", date("yyyy-MM-dd HH:mm:ss", c.created),
                "nns_start_time", date("yyyy-MM-dd", c.created), "nns_end_time", date("yyyy-MM-dd", c.created + 90 * DAY));
    }

    boolean markPaid(String orderId, long at) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        if (o.paid == 0) o.paid = at;
        return true;
    }

    boolean markFailed(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid > 0) return false;
        o.failed = true;
        return true;
    }

    String addCard(String userId, String type) {
        Card c = new Card();
        c.sn = "sn" + (10000 + cards.size());
        c.type = type;
        c.user = userId;
        c.created = System.currentTimeMillis();
        cards.add(c);
        return c.sn;
    }
}
