/*
 * Registers every account route into srv.routes against the shared srv.store, so register has to
 * run before requests are served. Each handler reads a Req, reads or changes Store state, and
 * either returns its answer or throws Fail to refuse. Operator actions, such as auditing pictures
 * and reading feedback, are plain routes under stub/ here.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Store.Credit;
import stubserver.Store.FriendReq;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.o;
import static stubserver.Store.url;

/** Accounts, profiles and photo walls, friends and blacklist, settings, wish-go, credit, reports, OSS token. */
final class AccountApi {

    static void register(StubServer srv) {
        Map<String, Route> m = srv.routes;
        Store s = srv.store;

        // ---- sign-up, login, passwords ----
        m.put("account/send_sms.htm", r -> {
            String mobile = r.need("mobileNo"), type = "register".equals(r.get("type")) ? "register" : "reset";
            if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            User u = s.byMobile.get(mobile);
            if (type.equals("register") && u != null) throw new Fail("该手机号已注册，请直接登录");
            if (type.equals("reset") && u == null) throw new Fail("该手机号尚未注册");
            String[] last = s.sms.get(type + ":" + mobile);
            if (last != null && s.now() - Long.parseLong(last[1]) < 60_000) throw new Fail("验证码已发送，请稍后再试");
            String code = Store.random(6);
            s.sms.put(type + ":" + mobile, new String[]{code, String.valueOf(s.now())});
            s.lastCode.put(mobile, code);
            // The code is only printed to standard output and kept in s.lastCode; no text message
            // is sent.
            System.out.println("[stub sms] to " + mobile + " (" + type + "): 验证码 " + code);
            return null;
        });
        m.put("account/register.htm", r -> signUp(s, r, "register"));
        m.put("account/reset_password.htm", r -> signUp(s, r, "reset"));
        m.put("user/check_code/check_chek_code.htm", r -> {
            checkCode(s, r.need("mobile"), "register".equals(r.get("type")) ? "register" : "reset", r.need("countryCode"));
            return null;
        });
        m.put("account/login.htm", r -> {
            User u = s.byMobile.get(r.need("mobileNo"));
            if (u == null) throw new Fail("该手机号尚未注册");
            if (!u.password.equals(r.get("password"))) throw new Fail("手机号或密码错误");
            u.deviceId = r.get("deviceId");
            s.login(u);
            return s.userJson(u);
        });
        m.put("account/new_rongyun.htm", r -> {
            User me = r.me();
            me.hxId = "im" + Store.token();
            return o("hxId", me.hxId);
        });
        m.put("user/update_login_password.htm", r -> {
            User me = r.me();
            if (!me.password.equals(r.get("oldPassword"))) throw new Fail("原密码错误");
            me.password = password(r.need("newPassword"));
            return null;
        });

        // ---- profile ----
        m.put("user/register_update.htm", r -> {
            User me = r.me();
            String sex = r.need("sex");
            if (!sex.equals("male") && !sex.equals("female")) throw new Fail("性别不正确");
            me.avatar = Store.key(r.need("avatarUrl"));
            me.avatarAudit = "toaudit";
            me.nickName = r.need("nickName");
            me.sex = sex;
            me.deviceId = r.get("deviceId");
            me.registerState = "normal";
            return s.userJson(me);
        });
        m.put("user/user_home.htm", r -> {
            User me = r.me(), u = r.get("userId") == null ? me : s.user(r.get("userId"));
            JSONArray wall = new JSONArray();
            for (String[] ph : u.photos) wall.add(o("auditState", ph[1], "phptoWall", url(ph[0])));
            String city = (u.province == null ? "" : s.areas.get(u.province).getString("name"))
                    + (u.city == null ? "" : " " + s.areas.get(u.city).getString("name"));
            return o("nickName", u.nickName, "avatarUrl", url(u.avatar), "avatarUrlAudit", u.avatarAudit, "sex", u.sex,
                    "cityName", city.trim(), "creditScore", String.valueOf(u.credit), "signature", u.signature,
                    "birthday", u.birthday, "isFriends", me.friends.contains(u.id) ? "y" : "n", "photoWallFormList", wall);
        });
        m.put("user/user_update.htm", r -> {
            User me = r.me();
            if (r.get("nickName") != null) me.nickName = r.get("nickName");
            if (r.get("province") != null) me.province = area(s, r.get("province"));
            if (r.get("city") != null) me.city = area(s, r.get("city"));
            if (r.get("avatarUrl") != null) { me.avatar = Store.key(r.get("avatarUrl")); me.avatarAudit = "toaudit"; }
            if (r.get("birthday") != null) me.birthday = r.get("birthday");
            if (r.get("signature") != null) me.signature = r.get("signature");
            return null;
        });
        m.put("user/update_signature.htm", r -> {
            r.me().signature = r.get("signature");
            return null;
        });
        m.put("user/save_photo_wall.htm", r -> {
            User me = r.me();
            List<String> keys = Store.keys(r.need("photoWall"));
            if (me.photos.size() + keys.size() > 8) throw new Fail("照片墙最多8张照片");
            for (String k : keys) me.photos.add(new String[]{k, "toaudit"});
            return null;
        });
        m.put("user/delete_photo_wall.htm", r -> {
            User me = r.me();
            String k = Store.key(r.need("photoWall"));
            // a picture uploaded in the editor and taken back before 完成: the stored object is forgotten
            if (s.objects.containsKey(k) && !s.inUse(k)) s.objects.remove(k);
            else me.photos.remove(photo(me, k));
            return null;
        });
        m.put("user/update_photo_wall.htm", r -> {
            String[] ph = photo(r.me(), r.need("oldPhotoWall"));
            ph[0] = Store.key(r.need("newPhotoWall"));
            ph[1] = "toaudit";
            return null;
        });
        m.put("user/get_user_data.htm", r -> {
            r.me();
            JSONArray a = new JSONArray();
            a.add(s.brief(s.user(r.need("userId"))));
            return a;
        });
        m.put("user/list.htm", r -> {
            User me = r.me();
            String name = r.need("nickName");
            JSONArray a = new JSONArray();
            for (User u : s.users.values())
                if (u != me && u.nickName != null && u.nickName.contains(name) && !s.blocked(me, u) && a.size() < 20)
                    a.add(o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar)));
            return a;
        });

        // ---- friends and blacklist ----
        m.put("friends/list.htm", r -> {
            User me = r.me();
            JSONArray a = new JSONArray();
            if ("blacklist".equals(r.need("type"))) {
                for (Map.Entry<String, Long> e : me.blacklist.entrySet())
                    a.add(s.brief(s.user(e.getKey())).fluentPut("blacklistTime", Store.fmt(e.getValue(), "yyyy-MM-dd ")));
            } else {
                a = s.briefs(me.friends);
            }
            int pending = 0;
            for (FriendReq f : s.friendReqs) if (f.to.equals(me.id) && f.state.equals("toaudit")) pending++;
            return o("userList", a, "newFriendsMessage", String.valueOf(pending));
        });
        m.put("friends/delete.htm", r -> {
            User me = r.me(), u = s.user(r.need("friendsId"));
            switch (r.need("type")) {
                case "deleted":
                    if (!me.friends.contains(u.id)) throw new Fail("对方不是你的好友");
                    unfriend(s, me, u);
                    break;
                case "blacklist":
                    me.blacklist.put(u.id, s.now());
                    unfriend(s, me, u);
                    s.friendReqs.removeIf(f -> f.from.equals(u.id) && f.to.equals(me.id) || f.from.equals(me.id) && f.to.equals(u.id));
                    break;
                case "removeblacklist":
                    if (me.blacklist.remove(u.id) == null) throw new Fail("对方不在黑名单中");
                    break;
                default:
                    throw new Fail("操作类型不正确");
            }
            return null;
        });
        m.put("friends_message/save.htm", r -> {
            User me = r.me(), u = s.user(r.need("friendsId"));
            if (u == me) throw new Fail("不能添加自己为好友");
            if (me.friends.contains(u.id)) throw new Fail("你们已经是好友了");
            if (s.blocked(me, u)) throw new Fail("对方拒绝接收你的好友请求");
            FriendReq f = request(s, me.id, u.id);
            if (f == null) { f = new FriendReq(); f.from = me.id; f.to = u.id; s.friendReqs.add(f); }
            f.message = r.need("message");
            f.state = "toaudit";
            f.time = s.now();
            return null;
        });
        m.put("friends_message/apply_list.htm", r -> {
            User me = r.me();
            JSONArray a = new JSONArray();
            for (int i = s.friendReqs.size() - 1; i >= 0; i--) {
                FriendReq f = s.friendReqs.get(i);
                if (!f.to.equals(me.id)) continue;
                User u = s.user(f.from);
                a.add(o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar), "sex", u.sex,
                        "message", f.message, "auditState", f.state));
            }
            return a;
        });
        m.put("friends_message/audit.htm", r -> {
            User me = r.me();
            FriendReq f = request(s, r.need("id"), me.id);
            if (f == null) throw new Fail("好友申请不存在");
            if (!f.state.equals("toaudit")) throw new Fail("该申请已处理");
            String type = r.need("type");
            if (!type.equals("approved") && !type.equals("reject")) throw new Fail("操作类型不正确");
            f.state = type;
            if (type.equals("approved")) {
                User u = s.user(f.from);
                me.friends.add(u.id);
                u.friends.add(me.id);
            }
            return null;
        });
        m.put("friends_message/delete.htm", r -> {
            User me = r.me();
            FriendReq f = request(s, r.need("id"), me.id);
            if (f == null) throw new Fail("好友申请不存在");
            s.friendReqs.remove(f);
            return null;
        });

        // ---- settings, feedback, update ----
        m.put("user_equipment/details.htm", r -> {
            User me = r.me();
            JSONObject n = new JSONObject(true);
            n.putAll(me.settings);
            n.put("type", me.guideShown ? "n" : "y");
            me.guideShown = true;
            return n;
        });
        m.put("user_equipment/update.htm", r -> {
            User me = r.me();
            for (String k : me.settings.keySet()) {
                String v = r.get(k);
                if (v == null) continue;
                if (!v.equals("y") && !v.equals("n")) throw new Fail("开关值不正确");
                me.settings.put(k, v);
            }
            return null;
        });
        m.put("feed_back/save.htm", r -> {
            User me = r.me();
            s.feedback.add(o("userId", me.id, "mobileNo", r.get("mobileNo"), "content", r.need("content"), "time", s.now()));
            return null;
        });
        m.put("stub/feedback.htm", r -> new JSONArray(new ArrayList<Object>(s.feedback))); // operator stand-in: what users sent
        m.put("android.json", r -> s.cat.getJSONObject("update"));
        // The release that android.json names: a package (zip) holding its version.
        JSONObject upd = s.cat.getJSONObject("update");
        m.put(upd.getString("downloadUrl").replaceAll("^\\w+://[^/]+/", ""), r -> {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
                z.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
                z.write(upd.getString("version").getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply("application/vnd.android.package-archive", b.toByteArray());
        });

        // ---- wish-go ----
        m.put("want_go/save.htm", r -> {
            User me = r.me();
            String pid = r.need("projectId");
            s.project(pid);
            if (me.wishes.remove(pid)) return "已取消我想去";
            me.wishes.add(pid);
            me.isReadWishGo = "y";
            return "申请我想去成功";
        });
        m.put("want_go/json_list.htm", r -> {
            JSONArray a = new JSONArray();
            for (String pid : r.me().wishes) {
                JSONObject p = s.project(pid);
                a.add(o("projectId", pid, "projectPicture", url(p.getString("projectPicture")), "routePicture", url(p.getString("routePicture")),
                        "soldout", s.soldout(pid), "soldoutPicture", url(p.getString("soldoutPicture")), "isShelves", "y"));
            }
            return a;
        });
        m.put("want_go/list.htm", r -> {
            // Who wants to go where the caller's latest paid order goes: the people to invite once the group starts.
            User me = r.me();
            String pid = null;
            for (Store.Order od : s.orders.values())
                if (od.userId.equals(me.id) && !od.deleted && od.state.equals("haspaid")) pid = od.projectId;
            JSONArray a = new JSONArray();
            for (User u : s.users.values())
                if (pid != null && u != me && u.wishes.contains(pid) && !s.blocked(me, u))
                    a.add(o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar)));
            return a;
        });
        m.put("want_go/details.htm", r -> {
            User me = r.me();
            return o("isReadWishGo", me.isReadWishGo == null ? "n" : me.isReadWishGo,
                    "isRecommended", me.settings.get("isRecommended"), "wishNumber", String.valueOf(me.wishes.size()));
        });

        // ---- credit, reports ----
        m.put("creditScore/list.htm", r -> {
            User me = r.me();
            List<Credit> l = new ArrayList<>();
            for (int i = s.credits.size() - 1; i >= 0; i--) if (s.credits.get(i).userId.equals(me.id)) l.add(s.credits.get(i));
            JSONArray a = new JSONArray();
            for (Credit c : Store.page(l, r.page(), 10))
                a.add(o("companionType", c.type, "comments", c.comments, "time", Store.fmt(c.time, "yyyy-MM-dd HH:mm"),
                        "scoreAddSubtract", c.add ? "add" : "subtract", "score", String.valueOf(c.score)));
            return a;
        });
        m.put("data_dict/list.htm", r -> {
            r.me();
            JSONArray a = s.cat.getJSONObject("dictionaries").getJSONArray(r.need("type"));
            if (a == null) throw new Fail("字典类型不存在");
            return a;
        });
        m.put("complain/save.htm", r -> {
            User me = r.me(), u = s.user(r.need("userId"));
            String dict = r.need("dataDictId");
            boolean known = false;
            for (Object list : s.cat.getJSONObject("dictionaries").values())
                for (Object d : (JSONArray) list) known |= ((JSONObject) d).getString("id").equals(dict);
            if (!known) throw new Fail("请选择举报内容");
            if (u == me) throw new Fail("不能举报自己");
            s.complaints.add(o("userId", me.id, "target", u.id, "dataDictId", dict, "blacklist", r.get("type"), "time", s.now()));
            if ("y".equals(r.get("type"))) {
                me.blacklist.put(u.id, s.now());
                unfriend(s, me, u);
            }
            return null;
        });

        // ---- OSS temporary credentials (read raw by OSSUpload, not through the envelope) ----
        m.put("common/alioss/distribute_token.htm", r -> {
            // The keys are random tokens with a one-hour expiry, recorded in s.stsKeys. They are
            // not issued by the object storage service.
            String ak = "STS." + Store.token().substring(0, 20);
            long expiry = System.currentTimeMillis() + 3600_000L;
            s.stsKeys.put(ak, expiry);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            String json = o("statusCode", "200", "data", o("accessKeyId", ak, "accessKeySecret", Store.token(),
                    "securityToken", Store.token() + Store.token(), "expiration", f.format(new java.util.Date(expiry)))).toJSONString();
            return new Reply("application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });

        // ---- operator stand-in: audit of avatars and photo-wall pictures ----
        m.put("stub/audit.htm", r -> {
            User u = s.user(r.need("userId"));
            String state = r.need("state");
            if (r.get("photo") == null) u.avatarAudit = state;
            else photo(u, r.get("photo"))[1] = state;
            return null;
        });
    }

    private static Object signUp(Store s, Req r, String type) {
        String mobile = r.need("mobileNo");
        checkCode(s, mobile, type, r.need("checkCode"));
        if (!"2".equals(r.get("step"))) return null;
        String pw = password(r.need("password"));
        s.sms.remove(type + ":" + mobile);
        User u = s.byMobile.get(mobile);
        if (type.equals("reset")) {
            if (u == null) throw new Fail("该手机号尚未注册");
            u.password = pw;
            return null;
        }
        if (u != null) throw new Fail("该手机号已注册，请直接登录");
        return s.login(s.newUser(mobile, pw));
    }

    private static void checkCode(Store s, String mobile, String type, String code) {
        String[] sent = s.sms.get(type + ":" + mobile);
        if (sent == null || !sent[0].equals(code)) throw new Fail("验证码错误");
        if (s.now() - Long.parseLong(sent[1]) > 10 * 60_000) throw new Fail("验证码已过期，请重新获取");
    }

    private static String password(String pw) {
        if (pw.length() < 8 || pw.length() > 16) throw new Fail("密码格式为8-16位");
        return pw;
    }

    private static String area(Store s, String id) {
        if (!s.areas.containsKey(id)) throw new Fail("地区不存在");
        return id;
    }

    private static String[] photo(User u, String ref) {
        String k = Store.key(ref);
        for (String[] ph : u.photos) if (ph[0].equals(k)) return ph;
        throw new Fail("照片不存在");
    }

    private static FriendReq request(Store s, String from, String to) {
        for (FriendReq f : s.friendReqs) if (f.from.equals(from) && f.to.equals(to)) return f;
        return null;
    }

    private static void unfriend(Store s, User a, User b) {
        a.friends.remove(b.id);
        b.friends.remove(a.id);
    }
}
