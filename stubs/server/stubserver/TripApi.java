/*
 * Registers the app's trip handlers in the server's route map, keyed by request path. The handlers
 * read request parameters, check the caller through r.me() where they call it, and read or change
 * the shared Store. They return JSON, an HTML reply or null, or throw Fail with a user-facing
 * message. Booking runs from the specifications and inventory lookups to order.htm, which creates
 * an unpaid order and subtracts its places from the slot's remaining count. pay.htm builds signed
 * Alipay or WeChat Pay parameters, and the two stub/ notify paths then move an order to paid,
 * refunded or refund-closed. Helper methods at the end shape projects, order rows and activities
 * for several handlers.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Store.Inv;
import stubserver.Store.Order;
import stubserver.Store.Post;
import stubserver.Store.User;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.o;
import static stubserver.Store.url;

/** Home batches, projects, cities and areas, booking (specifications, inventory), orders, pay, invoices, wonderful activities, pages. */
final class TripApi {

    static final String PAY_KEY = "stub-merchant-key", WX_APP = "wx00stubappid0001", WX_MCH = "1900000109";
    static final String[] PICTURES = {"projectPicture", "routePicture", "soldoutPicture", "sharePicture", "locationPicture",
            "projectIdentifying", "servicePicture"};
    static final String[] PICTURE_LISTS = {"routeIntroduce", "contentPicture"};

    static void register(StubServer srv) {
        Map<String, Route> m = srv.routes;
        Store s = srv.store;

        // ---- home, projects, cities ----
        m.put("home/main.htm", r -> {
            User me = r.me();
            List<JSONObject> cs = cities(s, r.get("longitude"), r.get("latitude"));
            int n = r.get("sort") == null ? 1 : r.get("sort").matches("\\d{1,6}") ? Integer.parseInt(r.get("sort")) : 0;
            if (n < 1 || n > cs.size()) throw new Fail("没有更多数据了");
            JSONObject c = cs.get(n - 1);
            JSONArray list = new JSONArray();
            for (JSONObject p : s.projects.values()) {
                if (!p.getString("cityId").equals(c.getString("id"))) continue;
                JSONObject pj = project(s, p, me);
                list.add(o("projectId", pj.get("projectId"), "projectPicture", pj.get("projectPicture"), "routePicture", pj.get("routePicture"),
                        "soldoutPicture", pj.get("soldoutPicture"), "sharePicture", pj.get("sharePicture"), "routeIntroduce", pj.get("routeIntroduce"),
                        "soldout", pj.get("soldout"), "cityName", c.getString("name")));
            }
            JSONObject first = list.getJSONObject(0);
            return o("cityId", c.getString("id"), "cityName", c.getString("name"), "soldout", first.get("soldout"),
                    "soldoutPicture", first.get("soldoutPicture"), "sort", String.valueOf(n), "projiectList", list);
        });
        m.put("project/details.htm", r -> {
            User me = r.me();
            JSONObject p = s.project(r.need("projectId"));
            JSONArray forms = new JSONArray();
            for (Store.Group g : s.groups.values()) {
                User pub = s.user(g.userId);
                if (!g.projectId.equals(p.getString("projectId")) || !s.type(g).equals("recruiting") || s.blocked(me, pub)) continue;
                forms.add(o("cid", g.id, "number", (forms.size() + 1) + ".", "userAvatarUrl", url(pub.avatar),
                        "userNickName", pub.nickName, "userList", s.briefs(g.members)));
            }
            return o("project", project(s, p, me), "companionForm", forms);
        });
        m.put("project/service_details.htm", r -> {
            JSONObject p = project(s, s.project(r.need("projectId")), r.me());
            return o("contentPicture", p.get("contentPicture"), "servicePicture", p.get("servicePicture"), "companyPolicy", p.get("companyPolicy"),
                    "securityPolicy", p.get("securityPolicy"), "unsubscribePolicy", p.get("unsubscribePolicy"));
        });
        m.put("project_city/list.htm", r -> {
            r.me();
            JSONArray a = new JSONArray();
            for (JSONObject c : cities(s, r.get("longitude"), r.get("latitude")))
                a.add(o("id", c.getString("id"), "name", c.getString("name"), "longitude", c.getString("longitude"), "latitude", c.getString("latitude"),
                        "content", c.getString("content"), "picture", url(c.getString("picture")), "bgPicture", url(c.getString("bgPicture"))));
            return a;
        });
        m.put("area/list.htm", r -> {
            r.me();
            String parent = r.get("parentId") == null ? "0" : r.get("parentId");
            JSONArray a = new JSONArray();
            for (JSONObject ar : s.areas.values())
                if (ar.getString("parentId").equals(parent)) a.add(o("id", ar.getString("id"), "name", ar.getString("name")));
            return a;
        });

        // ---- booking ----
        m.put("specifications/list.htm", r -> {
            r.me();
            return specs(s.project(r.need("projectId")), Integer.MAX_VALUE);
        });
        m.put("inventory/usable_calendar.htm", r -> {
            r.me();
            JSONObject p = s.project(r.need("projectId"));
            Map<String, Integer> best = new java.util.LinkedHashMap<>();
            for (Inv i : s.inventory.values())
                if (i.projectId.equals(p.getString("projectId")) && s.start(i) > s.now()) best.merge(i.date, i.remained, Math::max);
            JSONArray a = new JSONArray();
            for (Map.Entry<String, Integer> e : best.entrySet()) {
                JSONArray fit = specs(p, e.getValue());
                if (!fit.isEmpty()) a.add(o("inventoryTime", e.getKey(), "remained", String.valueOf(e.getValue()),
                        "specificationsId", fit.getJSONObject(fit.size() - 1).getString("id")));
            }
            return a;
        });
        m.put("inventory/list.htm", r -> {
            r.me();
            JSONObject p = s.project(r.need("projectId"));
            String date = date(r.need("beginTime"));
            JSONArray a = new JSONArray();
            for (Inv i : s.inventory.values())
                if (i.projectId.equals(p.getString("projectId")) && i.date.equals(date) && s.start(i) > s.now() && i.remained >= s.minNumber(p))
                    a.add(o("id", i.id, "timeQuantum", i.time));
            return a;
        });
        m.put("specifications/inventory_list.htm", r -> {
            r.me();
            JSONObject p = s.project(r.need("projectId"));
            String date = date(r.need("beginTime")), time = r.need("timeQuantum");
            for (Inv i : s.inventory.values())
                if (i.projectId.equals(p.getString("projectId")) && i.date.equals(date) && time.startsWith(i.time.substring(0, 5))) {
                    JSONArray a = specs(p, i.remained);
                    if (a.isEmpty()) throw new Fail("该场次余量不足，请选择其他时间");
                    return a;
                }
            throw new Fail("场次不存在");
        });

        // ---- orders and pay ----
        m.put("order/pay_details.htm", r -> {
            User me = r.me();
            if (r.get("orderId") != null) {
                Order od = s.order(me, r.get("orderId"));
                return o("routeTitle", s.project(od.projectId).getString("routeTitle"), "activityTime", s.inv(od.invId).date,
                        "number", String.valueOf(od.number), "totalFee", od.fee);
            }
            JSONObject p = s.project(r.need("projectId")), sp = s.spec(p, r.need("specificationsId"));
            Inv i = slot(s, p, r.need("inventoryId"));
            return o("routeTitle", p.getString("routeTitle"), "activityTime", i.date, "number", sp.getString("number"), "totalFee", sp.getString("totalFee"));
        });
        m.put("order/order.htm", r -> {
            User me = r.me();
            JSONObject p = s.project(r.need("projectId")), sp = s.spec(p, r.need("specificationsId"));
            Inv i = slot(s, p, r.need("inventoryId"));
            if (s.start(i) <= s.now()) throw new Fail("该场次已开始，请选择其他时间");
            if (i.remained < sp.getIntValue("number")) throw new Fail("该场次余量不足，请选择其他时间");
            Order od = new Order();
            od.id = Store.fmt(s.now(), "yyyyMMddHHmmss") + s.id();
            od.userId = me.id; od.projectId = p.getString("projectId"); od.specId = sp.getString("id"); od.invId = i.id;
            od.number = sp.getIntValue("number"); od.fee = sp.getString("totalFee"); od.created = s.now();
            i.remained -= od.number;
            s.orders.put(od.id, od);
            return od.id;
        });
        m.put("order_pay/pay.htm", r -> {
            User me = r.me();
            Order od = s.order(me, r.need("orderId"));
            if (!od.state.equals("unpaid")) throw new Fail(od.state.equals("haspaid") ? "订单已付款" : "订单已关闭");
            String title = s.project(od.projectId).getString("routeTitle");
            switch (r.need("payType")) {
                case "alipay":
                    String info = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\"&out_trade_no=\"" + od.id + "\"&subject=\"" + title
                            + "\"&body=\"" + od.number + "人\"&total_fee=\"" + od.fee + "\"&notify_url=\"http://api.app.example/stub/pay_notify.htm\""
                            + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"3h\"";
                    return info + "&sign=\"" + md5(info + PAY_KEY) + "\"&sign_type=\"MD5\"";
                case "wechat":
                    // The prepay id is made up locally from the clock and a random token and
                    // mapped back to the order in s.prepay. With WeChat Pay, the app gets a
                    // prepay_id that WeChat issues from its unified-order call.
                    String prepay = "wx" + Store.fmt(s.now(), "yyyyMMddHHmmss") + Store.token().substring(0, 16);
                    s.prepay.put(prepay, od.id);
                    String nonce = Store.token(), ts = String.valueOf(s.now() / 1000);
                    String base = "appid=" + WX_APP + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_MCH
                            + "&prepayid=" + prepay + "&timestamp=" + ts;
                    return o("appid", WX_APP, "partnerid", WX_MCH, "prepayid", prepay, "packageStr", "Sign=WXPay",
                            "noncestr", nonce, "timestamp", ts, "sign", md5(base + "&key=" + PAY_KEY).toUpperCase());
                default:
                    throw new Fail("不支持的支付方式");
            }
        });
        m.put("order/list.htm", r -> {
            User me = r.me();
            String state = r.get("orderState");
            List<Order> l = new ArrayList<>();
            for (Order od : s.orders.values())
                if (od.userId.equals(me.id) && !od.deleted && (state == null || od.state.equals(state))) l.add(0, od);
            JSONArray a = new JSONArray();
            for (Order od : Store.page(l, r.page(), 10)) a.add(row(s, od));
            return o("apiOrderForm", a);
        });
        m.put("order/details.htm", r -> {
            User me = r.me();
            Order od = s.order(me, r.need("orderId"));
            Inv i = s.inv(od.invId);
            JSONObject d = row(s, od);
            Post review = review(s, od);
            d.putAll(o("payTime", str(od.payTime), "cancelTime", str(od.cancelTime), "applyRefundTime", str(od.applyRefundTime),
                    "refundTime", str(od.refundTime), "refundRemark", od.refundRemark, "inventoryTime", i.date, "timeQuantum", i.time,
                    "isCompanion", s.project(od.projectId).getString("isCompanion"), "orderType", od.orderType,
                    "userCompanion", "reject".equals(me.avatarAudit) ? "n" : "y", "systemTime", String.valueOf(s.now()),
                    "funActivity", review == null ? null : o("photoWall", Store.urls(review.photos), "releaseTime", String.valueOf(review.time), "remark", review.remark)));
            return d;
        });
        m.put("order/refund_close.htm", r -> {
            User me = r.me();
            Order od = s.order(me, r.need("orderId"));
            switch (r.need("orderState")) {
                case "cancel":
                    if (!od.state.equals("unpaid")) throw new Fail("订单状态已变更，无法取消");
                    od.state = "cancel";
                    od.cancelTime = s.now();
                    s.release(od);
                    break;
                case "waitrefund":
                    if (!od.state.equals("haspaid")) throw new Fail("订单状态已变更，无法退款");
                    if (s.now() >= s.start(s.inv(od.invId))) throw new Fail("活动已开始，无法申请退款");
                    od.state = "waitrefund";
                    od.applyRefundTime = s.now();
                    s.credit(me, s.routeType(od.projectId), "申请退款：" + s.project(od.projectId).getString("routeTitle"), -5);
                    break;
                default:
                    throw new Fail("操作类型不正确");
            }
            return null;
        });
        m.put("order/delete.htm", r -> {
            Order od = s.order(r.me(), r.need("orderId"));
            if (!od.state.equals("hasrefund") && !od.state.equals("refundclose") && !od.state.equals("cancel")) throw new Fail("该订单不能删除");
            od.deleted = true;
            return null;
        });
        m.put("invoice/save.htm", r -> {
            Order od = s.order(r.me(), r.need("orderId"));
            if (!"y".equals(refundable(od))) throw new Fail("该订单不能申请发票");
            if (!od.invoiceState.equals("notapply")) throw new Fail("该订单已申请发票");
            String type = r.need("invoiceType");
            if (!type.equals("company") && !type.equals("user")) throw new Fail("发票类型不正确");
            String fee = r.need("invoiceFee");
            if (!fee.matches("\\d+") || Double.parseDouble(fee) > Double.parseDouble(od.fee) || fee.matches("0+"))
                throw new Fail("发票金额填写有误，请少于或等于消费金额并填写整数金额");
            s.invoices.add(o("orderId", od.id, "invoiceType", type, "invoiceName", r.need("invoiceName"), "remark", r.get("remark"),
                    "name", r.need("name"), "mobileNo", r.need("mobileNo"), "address", r.need("address"), "invoiceFee", fee, "time", s.now()));
            od.invoiceState = "hasapply";
            return null;
        });

        // ---- payment service stand-in: pay and refund results ----
        m.put("stub/pay_notify.htm", r -> {
            String no = r.need("orderNo");
            Order od = s.orders.get(s.prepay.getOrDefault(no, no));
            if (od == null) throw new Fail("订单不存在");
            s.markPaid(od);
            return null;
        });
        m.put("stub/refund_notify.htm", r -> {
            Order od = s.orders.get(r.need("orderNo"));
            if (od == null || !od.state.equals("waitrefund")) throw new Fail("订单不在待退款状态");
            od.refundTime = s.now();
            if ("close".equals(r.get("result"))) {
                od.state = "refundclose";
                od.refundRemark = r.get("remark");
                s.notice(od.userId, "orderrefund", od.id, "您的订单" + od.id + "退款申请未通过" + (od.refundRemark == null ? "" : "：" + od.refundRemark));
            } else {
                od.state = "hasrefund";
                od.refundFee = od.fee;
                s.release(od);
                s.notice(od.userId, "orderrefund", od.id, "您的订单" + od.id + "已退款，退款金额￥" + od.fee);
            }
            return null;
        });

        // ---- wonderful activities ----
        m.put("message_management/list.htm", r -> {
            r.me();
            JSONArray a = new JSONArray();
            for (JSONObject x : Store.page(acts(s), r.page(), 10)) a.add(act(s, x));
            if (a.isEmpty()) throw new Fail("暂无数据");
            return a;
        });
        m.put("message_management/bounced_list.htm", r -> {
            User me = r.me();
            JSONArray a = new JSONArray();
            for (JSONObject x : acts(s)) if ("y".equals(x.getString("bounced")) && !me.readActs.contains(x.getString("id"))) a.add(act(s, x));
            if (a.isEmpty()) throw new Fail("暂无数据");
            return a;
        });
        m.put("message_management_read_record/save_or_update.htm", r -> {
            User me = r.me();
            me.readActs.add(actById(s, r.need("messageManagementId")).getString("id"));
            return null;
        });
        m.put("message_management/to_details.htm", r -> {
            r.me();
            JSONObject x = act(s, actById(s, r.need("id")));
            return o("theme", x.get("theme"), "otherTheme", x.get("otherTheme"), "share", x.get("share"));
        });
        m.put("message_management/details.htm", r -> {
            if (!r.method.equals("GET")) {
                r.me();
                return act(s, actById(s, r.need("id")));
            }
            JSONObject x = actById(s, r.need("id"));
            return StubServer.html(x.getString("theme"), "<p>" + StubServer.esc(x.getString("otherTheme")) + "</p><img style=\"width:100%\" src=\""
                    + url(x.getString("photo")) + "\">" + x.getString("content"));
        });

        // ---- pages for the web views and share links ----
        m.put("share/project_details.htm", r -> {
            JSONObject p = s.project(r.need("projectId"));
            String type = r.need("type");
            String[][] pages = {{"company", "companyPolicy", "公司政策"}, {"security", "securityPolicy", "安全须知"}, {"unsubscribe", "unsubscribePolicy", "退订政策"}};
            for (String[] pg : pages)
                if (pg[0].equals(type)) return StubServer.html(pg[2], paragraphs(p.getString(pg[1])));
            throw new Fail("页面不存在");
        });
        m.put("share/user_credit_score.htm", r -> page(s, "user_credit_score"));
        m.put("share/registration_agreement.htm", r -> page(s, "registration_agreement"));
        m.put("share/project.htm", r -> {
            JSONObject p = s.project(r.need("id"));
            StringBuilder b = new StringBuilder("<p>" + StubServer.esc(p.getString("routeOtherTitle")) + "</p>");
            b.append("<img style=\"width:100%\" src=\"").append(url(p.getString("projectPicture"))).append("\">");
            for (String k : Store.keys(p.getString("routeIntroduce"))) b.append("<img style=\"width:100%\" src=\"").append(url(k)).append("\">");
            return StubServer.html(p.getString("routeTitle"), b.toString());
        });
    }

    /** A project as the app reads it: pictures as URLs, plus the caller's wish-go flag and the sold-out state. */
    static JSONObject project(Store s, JSONObject p, User me) {
        JSONObject j = new JSONObject(true);
        for (Map.Entry<String, Object> e : p.entrySet()) if (e.getValue() instanceof String) j.put(e.getKey(), e.getValue());
        for (String k : PICTURES) j.put(k, url(p.getString(k)));
        for (String k : PICTURE_LISTS) j.put(k, Store.urls(Store.keys(p.getString(k))));
        String pid = p.getString("projectId");
        j.put("id", pid);
        j.put("soldout", s.soldout(pid));
        j.put("isWantGo", me.wishes.contains(pid) ? "y" : "n");
        return j;
    }

    /** Cities that have projects, nearest first when a location is given. */
    static List<JSONObject> cities(Store s, String lon, String lat) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.cities.values())
            for (JSONObject p : s.projects.values())
                if (p.getString("cityId").equals(c.getString("id"))) { l.add(c); break; }
        try {
            double x = Double.parseDouble(lon), y = Double.parseDouble(lat);
            l.sort(java.util.Comparator.comparingDouble(c -> Math.pow((c.getDoubleValue("longitude") - x) * Math.cos(Math.toRadians(y)), 2)
                    + Math.pow(c.getDoubleValue("latitude") - y, 2)));
        } catch (Exception noLocation) {
            // catalogue order
        }
        return l;
    }

    static JSONArray specs(JSONObject p, int places) {
        JSONArray a = new JSONArray();
        for (Object o : p.getJSONArray("specifications")) {
            JSONObject sp = (JSONObject) o;
            if (sp.getIntValue("number") <= places)
                a.add(o("id", sp.getString("id"), "number", sp.getString("number"), "totalFee", sp.getString("totalFee")));
        }
        return a;
    }

    static Inv slot(Store s, JSONObject p, String id) {
        Inv i = s.inv(id);
        if (!i.projectId.equals(p.getString("projectId"))) throw new Fail("场次不存在");
        return i;
    }

    /** yyyy-MM-dd out of any date text with year, month and day in that order (2024-05-01, 2024年5月1日, 2024/5/1). */
    static String date(String text) {
        Matcher x = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(text);
        if (!x.find()) throw new Fail("日期格式不正确");
        return String.format("%s-%02d-%02d", x.group(1), Integer.parseInt(x.group(2)), Integer.parseInt(x.group(3)));
    }

    /** "y" while the order's money is kept (paid and not given back), which is when an invoice may be asked for. */
    static String refundable(Order od) {
        return od.payTime != null && !od.state.equals("waitrefund") && !od.state.equals("hasrefund") ? "y" : "n";
    }

    static Post review(Store s, Order od) {
        for (Post p : s.posts) if (od.id.equals(p.orderId)) return p;
        return null;
    }

    static JSONObject row(Store s, Order od) {
        JSONObject p = s.project(od.projectId);
        Inv i = s.inv(od.invId);
        return o("orderId", od.id, "createTime", String.valueOf(od.created), "routeTitle", p.getString("routeTitle"), "activityTime", i.date,
                "routePicTure", url(p.getString("routePicture")), "routeType", p.getString("routeType"), "number", String.valueOf(od.number),
                "totalFee", od.fee, "refundFee", od.refundFee, "orderState", od.state, "operatingClose", "n", "isRefund", refundable(od),
                "invoiceState", od.invoiceState, "isActivityBegin", od.payTime != null && s.now() >= s.start(i) ? "y" : "n",
                "isDiscuss", review(s, od) == null ? "n" : "y", "specificationsId", od.specId, "inventoryId", od.invId, "projectId", od.projectId);
    }

    static String str(Long ms) { return ms == null ? null : String.valueOf(ms); }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wonderful activities, newest first. */
    static List<JSONObject> acts(Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (Object x : s.cat.getJSONArray("activities")) l.add((JSONObject) x);
        l.sort(java.util.Comparator.comparingInt(x -> x.getIntValue("daysAgo")));
        return l;
    }

    static JSONObject actById(Store s, String id) {
        for (JSONObject x : acts(s)) if (x.getString("id").equals(id)) return x;
        throw new Fail("活动不存在");
    }

    static JSONObject act(Store s, JSONObject x) {
        long released = Store.day(s.now()) - x.getIntValue("daysAgo") * Store.DAY + 10 * Store.HOUR;
        return o("id", x.getString("id"), "projectId", x.getString("projectId"), "theme", x.getString("theme"), "otherTheme", x.getString("otherTheme"),
                "share", url(x.getString("share")), "photo", url(x.getString("photo")), "releaseTime", String.valueOf(released),
                "recommended", x.getString("recommended"));
    }

    static Reply page(Store s, String name) {
        JSONObject pg = s.cat.getJSONObject("pages").getJSONObject(name);
        return StubServer.html(pg.getString("title"), paragraphs(pg.getString("text")));
    }

    static String paragraphs(String text) {
        StringBuilder b = new StringBuilder();
        for (String line : (text == null ? "" : text).split("\n")) b.append("<p>").append(StubServer.esc(line)).append("</p>");
        return b.toString();
    }
}
