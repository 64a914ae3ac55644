package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * State of the backend stand-in for one run (accounts, friends, groups, orders, notices, objects)
 * plus the read-only catalogue loaded from stubs/server/catalogue.json. Only the server's worker
 * threads touch it, one request at a time.
 */
final class Store {

    /** Image host whose prefix the app strips again before sending keys back. */
    static final String IMG = "https://img.bucket.example//";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final SecureRandom RND = new SecureRandom();

    final JSONObject cat;
    final Map<String, JSONObject> projects = new LinkedHashMap<>(), cities = new LinkedHashMap<>(), areas = new LinkedHashMap<>();
    final Map<String, Inv> inventory = new LinkedHashMap<>();
    long offset;
    private int seq = 1000;

    final Map<String, User> users = new LinkedHashMap<>(), byMobile = new HashMap<>(), byToken = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();          // type:mobile -> {code, time}
    final Map<String, String> lastCode = new HashMap<>();       // mobile -> code
    final Map<String, byte[]> objects = new HashMap<>();        // object key -> bytes
    static final Map<String, Long> stsKeys = new java.util.concurrent.ConcurrentHashMap<>(); // issued access key id -> expiry, for the JVM: the app keeps its OSS client and token across backends
    final List<FriendReq> friendReqs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Credit> credits = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> prepay = new HashMap<>();         // wechat prepay id -> order id
    final List<JSONObject> invoices = new ArrayList<>(), complaints = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<Apply> applies = new ArrayList<>();
    final List<Discuss> discusses = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final Map<String, Long> recommendRead = new HashMap<>();    // companionId|userId -> time marked
    final Map<String, Long> recommendSession = new HashMap<>(); // userId|companionId -> first page time

    static final class User {
        String id, mobile, password, token, hxId, nickName, avatar, avatarAudit = "toaudit", sex = "female",
                registerState = "register", birthday, signature, province, city, deviceId, isReadWishGo;
        int credit = 100;
        boolean guideShown;
        final List<String[]> photos = new ArrayList<>();                 // {key, auditState}
        final Set<String> friends = new LinkedHashSet<>(), wishes = new LinkedHashSet<>(),
                readActs = new HashSet<>(), hiddenGroups = new HashSet<>();
        final Map<String, Long> blacklist = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        User() {
            for (String k : new String[]{"mainSwitch", "isChat", "isOfficial", "isFriends", "isRecommended"}) settings.put(k, "y");
        }
    }

    static final class Inv { String id, projectId, date, time; int remained; }

    static final class Order {
        String id, userId, projectId, specId, invId, fee, refundFee, refundRemark, state = "unpaid",
                orderType = "notselect", invoiceState = "notapply";
        int number;
        long created;
        Long payTime, cancelTime, applyRefundTime, refundTime;
        boolean deleted, completed;
    }

    static final class Group {
        String id, userId, projectId, orderId, slogan, title;
        int capacity;
        long created;
        final List<String> members = new ArrayList<>();
    }

    /** An application to join (type apply) or an invitation (publishinvitation / beinvite). */
    static final class Apply { String id, groupId, type, from, user, state = "toaudit"; long time; }
    static final class Discuss { String id, groupId, from, content, toUser, toContent; long time; }
    static final class Post { String id, userId, type, projectId, groupId, orderId, sync, remark; List<String> photos; long time; }
    static final class Notice { String id, userId, type, noticeId, content, isRead = "n"; long time; }
    static final class Alert { String id, userId, groupId, type, content, isRead = "n"; long time; }
    static final class Credit { String userId, type, comments; boolean add; int score; long time; }
    static final class FriendReq { String from, to, message, state = "toaudit"; long time; }

    Store(Path catalogue) throws Exception {
        cat = JSON.parseObject(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
        for (Object o : cat.getJSONArray("areas")) areas.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : cat.getJSONArray("cities")) cities.put(((JSONObject) o).getString("id"), (JSONObject) o);
        long today = day(now());
        for (Object o : cat.getJSONArray("projects")) {
            JSONObject p = (JSONObject) o;
            projects.put(p.getString("projectId"), p);
            JSONObject plan = p.getJSONObject("inventory");
            for (int d = 1; d <= plan.getIntValue("days"); d++) {
                String date = fmt(today + d * DAY, "yyyy-MM-dd");
                for (Object t : plan.getJSONArray("times")) {
                    Inv i = new Inv();
                    i.projectId = p.getString("projectId");
                    i.date = date;
                    i.time = (String) t;
                    i.id = i.projectId + "-" + date.replace("-", "") + "-" + i.time.substring(0, 5).replace(":", "");
                    i.remained = plan.getIntValue("places");
                    inventory.put(i.id, i);
                }
            }
        }
    }

    // ---- basics ------------------------------------------------------------------------------

    long now() { return System.currentTimeMillis() + offset; }

    String id() { return String.valueOf(++seq); }

    static String random(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String fmt(long ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

    /** Midnight (local time) of the day holding ms. */
    static long day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long parse(String text, String pattern) {
        try { return new SimpleDateFormat(pattern).parse(text).getTime(); } catch (Exception e) { throw new Fail("时间格式不正确"); }
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Object key of a picture reference: drops scheme://host/, leading slashes and any ?query. */
    static String key(String ref) {
        if (ref == null) return null;
        String k = ref.trim();
        int q = k.indexOf('?');
        if (q >= 0) k = k.substring(0, q);
        if (k.matches("^[a-zA-Z]+://.*")) {
            int s = k.indexOf('/', k.indexOf("://") + 3);
            k = s < 0 ? "" : k.substring(s);
        }
        while (k.startsWith("/")) k = k.substring(1);
        return k;
    }

    static List<String> keys(String refs) {
        List<String> l = new ArrayList<>();
        if (refs != null) for (String s : refs.split(";")) if (!key(s).isEmpty()) l.add(key(s));
        return l;
    }

    static String url(String key) { return key == null || key.isEmpty() ? "" : key.startsWith("http") ? key : IMG + key; }

    static String urls(Collection<String> keys) {
        StringJoiner j = new StringJoiner(";");
        for (String k : keys) j.add(url(k));
        return j.toString();
    }

    // ---- users ---------------------------------------------------------------------------------

    /** Whether an avatar, a photo wall or a post holds the object. */
    boolean inUse(String key) {
        for (User u : users.values()) {
            if (key.equals(u.avatar)) return true;
            for (String[] ph : u.photos) if (ph[0].equals(key)) return true;
        }
        for (Post p : posts) if (p.photos != null && p.photos.contains(key)) return true;
        return false;
    }

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    User newUser(String mobile, String password) {
        User u = new User();
        u.id = id();
        u.mobile = mobile;
        u.password = password;
        u.hxId = "im" + token();
        users.put(u.id, u);
        byMobile.put(mobile, u);
        return u;
    }

    String login(User u) {
        if (u.token != null) byToken.remove(u.token);
        u.token = token();
        byToken.put(u.token, u);
        return u.token;
    }

    boolean blocked(User a, User b) { return a.blacklist.containsKey(b.id) || b.blacklist.containsKey(a.id); }

    JSONObject userJson(User u) {
        return o("accessToken", u.token, "id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar),
                "avatarUrlAudit", u.avatarAudit, "sex", u.sex, "registerState", u.registerState, "hxId", u.hxId,
                "isReadWishGo", u.isReadWishGo, "birthday", u.birthday, "signature", u.signature);
    }

    /** UserList / Search / SystemFriend row of a user. */
    JSONObject brief(User u) {
        return o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar), "avatarUrlAudit", u.avatarAudit,
                "sex", u.sex, "signature", u.signature);
    }

    JSONArray briefs(Collection<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) a.add(brief(user(id)));
        return a;
    }

    void notice(String userId, String type, String noticeId, String content) {
        Notice n = new Notice();
        n.id = id(); n.userId = userId; n.type = type; n.noticeId = noticeId; n.content = content; n.time = now();
        notices.add(n);
    }

    void credit(User u, String type, String comments, int delta) {
        Credit c = new Credit();
        c.userId = u.id; c.type = type; c.comments = comments; c.add = delta >= 0; c.score = Math.abs(delta); c.time = now();
        credits.add(c);
        u.credit += delta;
    }

    // ---- catalogue -----------------------------------------------------------------------------

    JSONObject project(String id) {
        JSONObject p = id == null ? null : projects.get(id);
        if (p == null) throw new Fail("该路线不存在");
        return p;
    }

    JSONObject spec(JSONObject project, String specId) {
        for (Object o : project.getJSONArray("specifications"))
            if (((JSONObject) o).getString("id").equals(specId)) return (JSONObject) o;
        throw new Fail("规格不存在");
    }

    Inv inv(String id) {
        Inv i = id == null ? null : inventory.get(id);
        if (i == null) throw new Fail("场次不存在");
        return i;
    }

    long start(Inv i) { return parse(i.date + " " + i.time, "yyyy-MM-dd HH:mm:ss"); }

    int minNumber(JSONObject project) {
        int min = Integer.MAX_VALUE;
        for (Object o : project.getJSONArray("specifications")) min = Math.min(min, ((JSONObject) o).getIntValue("number"));
        return min;
    }

    String soldout(String projectId) {
        int min = minNumber(project(projectId));
        for (Inv i : inventory.values())
            if (i.projectId.equals(projectId) && i.remained >= min && start(i) > now()) return "n";
        return "y";
    }

    String routeType(String projectId) { return project(projectId).getString("routeType"); }

    // ---- orders and groups ---------------------------------------------------------------------

    Order order(User me, String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null || o.deleted || !o.userId.equals(me.id)) throw new Fail("订单不存在");
        return o;
    }

    Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) throw new Fail("该结伴不存在");
        return g;
    }

    long start(Group g) { return start(inv(orders.get(g.orderId).invId)); }

    /** recruiting before the start, ongoing on the day, complete after it; cancel once the publisher's order is given up. */
    String type(Group g) {
        String s = orders.get(g.orderId).state;
        if (!s.equals("haspaid") && !s.equals("complete")) return "cancel";
        long start = start(g), now = now();
        return now < start ? "recruiting" : now < day(start) + DAY ? "ongoing" : "complete";
    }

    boolean inGroup(Group g, String userId) { return g.userId.equals(userId) || g.members.contains(userId); }

    int remaining(Group g) { return Math.max(0, g.capacity - 1 - g.members.size()); }

    Apply pending(Group g, String userId, String type) {
        for (Apply a : applies)
            if (a.groupId.equals(g.id) && a.user.equals(userId) && a.type.equals(type) && a.state.equals("toaudit")) return a;
        return null;
    }

    void release(Order o) {
        Inv i = inventory.get(o.invId);
        if (i != null) i.remained += o.number;
    }

    /** Applies what the passing of time causes: unpaid orders close after 3 hours, paid ones complete after their day. */
    void sweep() {
        long now = now();
        for (Order o : orders.values()) {
            if (o.state.equals("unpaid") && now - o.created >= 3 * HOUR) {
                o.state = "refundclose";
                o.cancelTime = now;
                release(o);
                notice(o.userId, "ordercancel", o.id, "您的订单" + o.id + "超时未付款，已自动关闭");
            } else if (o.state.equals("haspaid") && now >= day(start(inv(o.invId))) + DAY) {
                o.state = "complete";
                if (!o.completed) {
                    o.completed = true;
                    credit(user(o.userId), routeType(o.projectId), "完成活动：" + project(o.projectId).getString("routeTitle"), 2);
                }
            }
        }
    }

    void markPaid(Order o) {
        if (!o.state.equals("unpaid")) throw new Fail("订单状态已变更");
        o.state = "haspaid";
        o.payTime = now();
    }

    // ---- posts ---------------------------------------------------------------------------------

    JSONObject postJson(Post p) {
        User u = user(p.userId);
        return o("id", p.id, "photoWall", urls(p.photos), "createTime", String.valueOf(p.time), "remark", p.remark,
                "userAvatarUrl", url(u.avatar), "userNicKName", u.nickName, "releaseTime", String.valueOf(p.time));
    }

    JSONArray postPage(java.util.function.Predicate<Post> which, int page) {
        List<Post> l = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) if (which.test(posts.get(i))) l.add(posts.get(i));
        JSONArray a = new JSONArray();
        for (Post p : page(l, page, 10)) a.add(postJson(p));
        return a;
    }
}
