/*
 * Fills the server's route table with handlers for companion groups and what hangs off them:
 * applications and invitations, discussion, FUN posts, recommendations, activity reminders and
 * notices. A handler receives a Req, identifies the caller through r.me(), and reads parameters
 * with need (required) or get (optional). It then changes the shared Store in place and returns
 * null, an id, or a JSON object or array. A rejection is thrown as a Fail carrying a Chinese
 * message. The group phase reported by s.type decides whether joining, leaving, posting and
 * reminders are allowed. Lists are built newest first, and several are cut into pages of ten by
 * Store.page.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Store.Alert;
import stubserver.Store.Apply;
import stubserver.Store.Discuss;
import stubserver.Store.Group;
import stubserver.Store.Inv;
import stubserver.Store.Notice;
import stubserver.Store.Order;
import stubserver.Store.Post;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.o;
import static stubserver.Store.url;

/** Companion groups, applications and invitations, discussions, FUN posts, recommendations, reminders and notices. */
final class GroupApi {

    static void register(StubServer srv) {
        Map<String, Route> m = srv.routes;
        Store s = srv.store;

        // ---- groups ----
        m.put("companion/save.htm", r -> {
            User me = r.me();
            Order od = s.order(me, r.need("orderId"));
            if (!od.state.equals("haspaid")) throw new Fail("订单未付款或已关闭");
            if (!od.orderType.equals("notselect")) throw new Fail("该订单已选择过结伴方式");
            String type = r.need("type");
            if (type.equals("onlybuy")) {
                od.orderType = "onlybuy";
                return null;
            }
            if (!type.equals("companion")) throw new Fail("操作类型不正确");
            if ("n".equals(s.project(od.projectId).getString("isCompanion"))) throw new Fail("该路线只支持私密订单，无法结伴");
            if ("reject".equals(me.avatarAudit)) throw new Fail("您的头像未通过审核，无法发起结伴");
            if (s.now() >= s.start(s.inv(od.invId))) throw new Fail("活动已开始，无法发起结伴");
            Group g = new Group();
            g.id = s.id(); g.userId = me.id; g.projectId = od.projectId; g.orderId = od.id; g.capacity = od.number; g.created = s.now();
            g.slogan = r.get("companionSlogan") == null ? s.project(od.projectId).getString("routeOtherTitle") : r.get("companionSlogan");
            g.title = me.nickName + "的结伴";
            s.groups.put(g.id, g);
            od.orderType = "companion";
            return g.id;
        });
        m.put("companion/list.htm", r -> {
            User me = r.me();
            List<JSONObject> near = TripApi.cities(s, r.get("longitude"), r.get("latitude"));
            List<Group> l = new ArrayList<>();
            for (Group g : s.groups.values())
                if (s.type(g).equals("recruiting") && s.remaining(g) > 0 && !s.blocked(me, s.user(g.userId))) l.add(0, g);
            l.sort(java.util.Comparator.comparingInt(g -> near.indexOf(s.cities.get(s.project(g.projectId).getString("cityId")))));
            JSONArray a = new JSONArray();
            for (Group g : Store.page(l, 0, 10)) {
                User pub = s.user(g.userId);
                a.add(o("cid", g.id, "userAvatarUrl", url(pub.avatar), "routeTitle", s.project(g.projectId).getString("routeTitle"),
                        "remainingNumber", String.valueOf(s.remaining(g)), "userNickName", pub.nickName, "userList", s.briefs(g.members)));
            }
            if (a.isEmpty()) throw new Fail("暂无数据");
            return a;
        });
        m.put("companion/user_list.htm", r -> {
            User me = r.me(), u = r.get("userId") == null ? me : s.user(r.get("userId"));
            JSONArray a = new JSONArray();
            List<Group> l = new ArrayList<>(s.groups.values());
            for (int k = l.size() - 1; k >= 0; k--) {
                Group g = l.get(k);
                if (!s.inGroup(g, u.id) || u.hiddenGroups.contains(g.id)) continue;
                User pub = s.user(g.userId);
                JSONObject p = s.project(g.projectId);
                Inv i = s.inv(s.orders.get(g.orderId).invId);
                a.add(o("companionId", g.id, "avatarUrl", url(pub.avatar), "avatarUrlAudit", pub.avatarAudit, "type", s.type(g),
                        "companionSlogan", g.slogan, "startTime", i.date + " " + i.time.substring(0, 5), "endTime", i.date,
                        "routePicture", url(p.getString("routePicture")), "routeTitle", p.getString("routeTitle"), "userId", pub.id,
                        "routeType", p.getString("routeType"), "userList", s.briefs(g.members)));
            }
            return a;
        });
        m.put("companion/details.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("id"));
            if (me.hiddenGroups.contains(g.id)) throw new Fail("该小组已删除");
            User pub = s.user(g.userId);
            JSONObject p = s.project(g.projectId);
            Inv i = s.inv(s.orders.get(g.orderId).invId);
            Apply invite = s.pending(g, me.id, "publishinvitation");
            String state = g.userId.equals(me.id) ? "publisher" : g.members.contains(me.id) ? "hasparticipate"
                    : s.pending(g, me.id, "apply") != null ? "hasapply" : invite != null ? "publisherinvitation"
                    : s.pending(g, me.id, "beinvite") != null ? "invitation" : "tourist";
            int applyNum = 0;
            for (Apply a : s.applies) if (a.groupId.equals(g.id) && a.type.equals("apply") && a.state.equals("toaudit")) applyNum++;
            return o("companionId", g.id, "title", g.title, "routeTitle", p.getString("routeTitle"), "routePicture", url(p.getString("routePicture")),
                    "sharePicture", url(p.getString("sharePicture")), "companionSlogan", g.slogan, "avatarUrl", url(pub.avatar),
                    "nickName", pub.nickName, "userId", pub.id, "type", s.type(g), "number", String.valueOf(1 + g.members.size()),
                    "membersNumber", String.valueOf(g.capacity), "timeQuantum", i.time, "activityTime", i.date, "participateState", state,
                    "applyNum", String.valueOf(applyNum), "companionApplyId", invite == null ? null : invite.id, "projectId", g.projectId,
                    "systemTime", String.valueOf(s.now()), "userList", s.briefs(g.members));
        });
        m.put("companion_message/update.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            if (!s.type(g).equals("recruiting")) throw new Fail("活动已开始，无法变更小组成员");
            switch (r.need("state")) {
                case "exit":
                    if (!g.members.remove(me.id)) throw new Fail("你不是该小组成员");
                    s.credit(me, s.routeType(g.projectId), "退出结伴：" + s.project(g.projectId).getString("routeTitle"), -3);
                    break;
                case "remove":
                    if (!g.userId.equals(me.id)) throw new Fail("只有发起者可以移除成员");
                    if (!g.members.remove(r.need("userId"))) throw new Fail("该用户不是小组成员");
                    break;
                default:
                    throw new Fail("操作类型不正确");
            }
            return null;
        });
        m.put("companion_message/close.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            if (!s.inGroup(g, me.id)) throw new Fail("你不是该小组成员");
            if (!s.type(g).equals("complete") && !s.type(g).equals("cancel")) throw new Fail("活动未结束，无法删除小组");
            me.hiddenGroups.add(g.id);
            return null;
        });

        // ---- applications and invitations ----
        m.put("companion_apply/apply.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            User pub = s.user(g.userId);
            String title = "「" + s.project(g.projectId).getString("routeTitle") + "」结伴";
            if (!s.type(g).equals("recruiting")) throw new Fail("该结伴已停止招募");
            if (s.remaining(g) == 0) throw new Fail("小组人员已满");
            String type = r.need("type");
            if (type.equals("apply")) {
                if (s.inGroup(g, me.id)) throw new Fail("你已在该小组中");
                if (s.pending(g, me.id, "apply") != null) throw new Fail("你已申请过了，请等待发起者审核");
                if (me.credit < 0) throw new Fail("信用积分为负数，无法参与结伴");
                if (s.blocked(me, pub)) throw new Fail("无法申请加入该小组");
                add(s, g, type, me.id, me.id);
                s.notice(pub.id, "apply", g.id, me.nickName + "申请加入你发起的" + title);
                return null;
            }
            boolean byPublisher = type.equals("publishinvitation");
            if (!byPublisher && !type.equals("beinvite")) throw new Fail("操作类型不正确");
            if (byPublisher ? !g.userId.equals(me.id) : !g.members.contains(me.id)) throw new Fail("你没有邀请权限");
            int n = 0;
            for (String id : r.need("applyUserId").split(";")) {
                User u = s.users.get(id.trim());
                if (u == null || s.inGroup(g, u.id) || s.blocked(u, me) || s.blocked(u, pub)
                        || s.pending(g, u.id, "publishinvitation") != null || s.pending(g, u.id, "beinvite") != null) continue;
                add(s, g, type, me.id, u.id);
                s.notice(u.id, byPublisher ? "publishinvitation" : "invitation", g.id, (byPublisher ? "发起者" : "") + me.nickName + "邀请你加入" + title);
                n++;
            }
            if (n == 0) throw new Fail("没有可邀请的用户");
            return null;
        });
        m.put("companion_apply/list.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            if (!g.userId.equals(me.id)) throw new Fail("只有发起者可以查看申请名单");
            JSONArray a = new JSONArray();
            for (int k = s.applies.size() - 1; k >= 0; k--) {
                Apply x = s.applies.get(k);
                if (!x.groupId.equals(g.id) || !x.type.equals("apply")) continue;
                User u = s.user(x.user);
                a.add(o("id", x.id, "nickName", u.nickName, "avatarUrl", url(u.avatar), "sex", u.sex,
                        "createTime", String.valueOf(x.time), "auditState", x.state));
            }
            return o("remainingNumber", String.valueOf(s.remaining(g)), "companionApplyList", a);
        });
        m.put("companion_apply/deal.htm", r -> {
            User me = r.me();
            Apply x = null;
            for (Apply a : s.applies) if (a.id.equals(r.need("id"))) x = a;
            if (x == null) throw new Fail("申请不存在");
            if (!x.state.equals("toaudit")) throw new Fail("该申请已处理");
            String st = r.need("auditState");
            if (!st.equals("approved") && !st.equals("reject")) throw new Fail("操作类型不正确");
            Group g = s.group(x.groupId);
            String title = "「" + s.project(g.projectId).getString("routeTitle") + "」结伴";
            if (x.type.equals("apply") && !g.userId.equals(me.id)) throw new Fail("只有发起者可以处理申请");
            if (x.type.equals("publishinvitation") && !x.user.equals(me.id)) throw new Fail("该邀请不是发给你的");
            if (x.type.equals("beinvite")) throw new Fail("请先申请加入该小组");
            if (st.equals("approved")) {
                if (!s.type(g).equals("recruiting")) throw new Fail("该结伴已停止招募");
                if (s.remaining(g) == 0) throw new Fail("小组人员已满");
                if (s.user(x.user).credit < 0) throw new Fail("信用积分为负数，无法参与结伴");
                if (!g.members.contains(x.user)) g.members.add(x.user);
            }
            x.state = st;
            boolean ok = st.equals("approved");
            if (x.type.equals("apply"))
                s.notice(x.user, "applyreply", g.id, me.nickName + (ok ? "通过了" : "拒绝了") + "你加入" + title + "的申请");
            else
                s.notice(g.userId, "applyreply", g.id, me.nickName + (ok ? "接受了" : "拒绝了") + "你的" + title + "邀请");
            return null;
        });
        m.put("companion_apply/apply_list.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            if (!s.inGroup(g, me.id)) throw new Fail("你不是该小组成员");
            JSONArray a = new JSONArray();
            for (String id : me.friends) {
                User u = s.user(id);
                String st = s.inGroup(g, id) ? "hasparticipate"
                        : s.pending(g, id, "publishinvitation") != null || s.pending(g, id, "beinvite") != null ? "hasinvitation" : "notinvitation";
                a.add(o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar), "avatarUrlAudit", u.avatarAudit, "invitationState", st));
            }
            return a;
        });

        // ---- discussion ----
        m.put("companion_discuss/list.htm", r -> {
            r.me();
            Group g = s.group(r.need("companionId"));
            List<Discuss> l = new ArrayList<>();
            for (Discuss d : s.discusses) if (d.groupId.equals(g.id)) l.add(0, d);
            JSONArray a = new JSONArray();
            for (Discuss d : Store.page(l, r.page(), 10)) {
                User u = s.user(d.from);
                a.add(o("id", d.id, "fromUserId", d.from, "avatarUrl", url(u.avatar), "userNickName", u.nickName, "createTime", String.valueOf(d.time),
                        "content", d.content, "toUserNickName", d.toUser == null ? null : s.user(d.toUser).nickName, "toContent", d.toContent));
            }
            return a;
        });
        m.put("companion_discuss/save.htm", r -> {
            discuss(s, r, null);
            return null;
        });
        m.put("companion_discuss/reply.htm", r -> {
            Discuss to = null;
            for (Discuss d : s.discusses) if (d.id.equals(r.need("companionDiscussId")) && d.groupId.equals(r.need("companionId"))) to = d;
            if (to == null) throw new Fail("评论不存在");
            discuss(s, r, to);
            return null;
        });

        // ---- FUN posts, personal updates, order reviews ----
        m.put("fun_activity/save.htm", r -> {
            User me = r.me();
            List<String> photos = Store.keys(r.get("photoWall"));
            if (photos.isEmpty()) throw new Fail("请上传图片");
            if (photos.size() > 9) throw new Fail("最多上传9张图片");
            if (r.get("id") != null) {
                Post p = own(s, me, r.get("id"));
                p.photos = photos;
                p.remark = r.get("remark");
                return null;
            }
            Post p = new Post();
            p.id = s.id(); p.userId = me.id; p.type = r.need("type"); p.photos = photos; p.remark = r.get("remark");
            p.sync = r.get("isSynchronous"); p.time = s.now();
            if (r.get("orderId") != null) {
                Order od = s.order(me, r.get("orderId"));
                if (od.payTime == null || s.now() < s.start(s.inv(od.invId)) || od.state.equals("waitrefund") || od.state.equals("hasrefund"))
                    throw new Fail("活动开始后才能评价");
                if (TripApi.review(s, od) != null) throw new Fail("该订单已评价");
                p.orderId = od.id;
                p.projectId = od.projectId;
            } else if (p.type.equals("fun")) {
                Group g = s.group(r.need("companionId"));
                if (!s.inGroup(g, me.id)) throw new Fail("您还没有加入该小组");
                if (!s.type(g).equals("ongoing") && !s.type(g).equals("complete")) throw new Fail("活动开始后才能发布FUN时刻");
                p.groupId = g.id;
                p.projectId = g.projectId;
            } else if (!p.type.equals("activity")) {
                throw new Fail("发布类型不正确");
            }
            s.posts.add(p);
            return null;
        });
        m.put("fun_activity/list.htm", r -> {
            User me = r.me();
            return s.postPage(p -> p.userId.equals(me.id) && timeline(p), r.page());
        });
        m.put("fun_activity/user_list.htm", r -> {
            r.me();
            User u = s.user(r.need("userId"));
            return s.postPage(p -> p.userId.equals(u.id) && timeline(p), r.page());
        });
        m.put("fun_activity/delete.htm", r -> {
            s.posts.remove(own(s, r.me(), r.need("id")));
            return null;
        });
        m.put("fun_activity/project_list.htm", r -> {
            r.me();
            String pid = s.project(r.need("projectId")).getString("projectId"), cid = r.get("companionId");
            return s.postPage(p -> pid.equals(p.projectId) && (cid == null || cid.equals(p.groupId)), r.page());
        });
        m.put("fun_activity/complain_list.htm", r -> {
            r.me();
            String pid = r.get("projectId"), cid = r.get("companionId");
            if (pid == null && cid == null) throw new Fail("缺少参数companionId");
            return s.postPage(p -> p.groupId != null && (cid != null ? cid.equals(p.groupId) : pid.equals(p.projectId)), r.page());
        });

        // ---- system recommendations: people who want to go where the group goes ----
        m.put("system_recommended/list.htm", r -> {
            User me = r.me();
            Group g = s.group(r.need("companionId"));
            if (!g.userId.equals(me.id)) throw new Fail("只有发起者可以查看推荐");
            int page = r.page();
            String session = me.id + "|" + g.id;
            if (page == 0 || !s.recommendSession.containsKey(session)) s.recommendSession.put(session, s.now());
            long since = s.recommendSession.get(session);
            List<User> l = new ArrayList<>();
            for (User u : s.users.values()) {
                Long read = s.recommendRead.get(g.id + "|" + u.id);
                if (u.wishes.contains(g.projectId) && "y".equals(u.settings.get("isRecommended")) && !s.inGroup(g, u.id)
                        && s.pending(g, u.id, "publishinvitation") == null && s.pending(g, u.id, "apply") == null
                        && !s.blocked(me, u) && (read == null || read >= since)) l.add(u);
            }
            JSONArray a = new JSONArray();
            for (User u : Store.page(l, page, 10)) {
                String wall = null;
                for (String[] ph : u.photos) if (wall == null && !"reject".equals(ph[1])) wall = url(ph[0]);
                a.add(o("id", u.id, "nickName", u.nickName, "avatarUrl", url(u.avatar), "photoWall", wall, "sex", u.sex));
            }
            if (a.isEmpty()) throw new Fail("20003", "暂无推荐用户");
            return o("data", a, "pageNum", String.valueOf(page), "total", String.valueOf(l.size()));
        });
        m.put("system_recommended/mark_read.htm", r -> {
            r.me();
            Group g = s.group(r.need("companionId"));
            s.recommendRead.putIfAbsent(g.id + "|" + s.user(r.need("userId")).id, s.now());
            return null;
        });

        // ---- activity reminders ----
        m.put("activity_alert/list.htm", r -> {
            User me = r.me();
            for (Group g : s.groups.values()) {
                String t = s.type(g);
                if (!s.inGroup(g, me.id) || t.equals("recruiting") || t.equals("cancel")) continue;
                String route = "「" + s.project(g.projectId).getString("routeTitle") + "」";
                alert(s, me, g, "start", "你参加的" + route + "结伴活动已经开始啦，记得上传FUN时刻哦");
                if (t.equals("complete")) alert(s, me, g, "end", "你参加的" + route + "结伴活动已经结束，快去评价吧");
            }
            List<Alert> l = new ArrayList<>();
            for (Alert x : s.alerts) if (x.userId.equals(me.id)) l.add(0, x);
            l.sort(java.util.Comparator.comparing(x -> x.isRead));
            JSONArray a = new JSONArray();
            for (Alert x : l) a.add(o("id", x.id, "content", x.content, "type", x.type, "typeId", x.groupId, "isRead", x.isRead));
            if (a.isEmpty()) throw new Fail("暂无数据");
            return a;
        });
        m.put("activity_alert/update.htm", r -> {
            User me = r.me();
            for (Alert x : s.alerts)
                if (x.id.equals(r.need("id")) && x.userId.equals(me.id)) {
                    x.isRead = "y";
                    return null;
                }
            throw new Fail("提醒不存在");
        });

        // ---- notices ----
        m.put("message_notice/unread_prompt.htm", r -> {
            User me = r.me();
            String notice = "n", friend = "n";
            for (Notice n : s.notices) if (n.userId.equals(me.id) && n.isRead.equals("n")) notice = "y";
            for (Store.FriendReq f : s.friendReqs) if (f.to.equals(me.id) && f.state.equals("toaudit")) friend = "y";
            return o("noticeMessage", notice, "friendMessage", friend);
        });
        m.put("message_notice/list.htm", r -> {
            User me = r.me();
            List<Notice> l = new ArrayList<>();
            for (Notice n : s.notices) if (n.userId.equals(me.id)) l.add(0, n);
            JSONArray a = new JSONArray();
            for (Notice n : Store.page(l, r.page(), 10)) {
                a.add(o("id", n.id, "noticeId", n.noticeId, "noticeType", n.type, "isRead", n.isRead, "content", n.content,
                        "createTime", String.valueOf(n.time)));
                n.isRead = "y";
            }
            if (a.isEmpty()) throw new Fail("暂无数据");
            return o("systemTime", String.valueOf(s.now()), "messageNoticesList", a);
        });
        m.put("message_notice/delete.htm", r -> {
            User me = r.me();
            if (!s.notices.removeIf(n -> n.id.equals(r.need("id")) && n.userId.equals(me.id))) throw new Fail("消息不存在");
            return null;
        });
    }

    private static void add(Store s, Group g, String type, String from, String user) {
        Apply a = new Apply();
        a.id = s.id(); a.groupId = g.id; a.type = type; a.from = from; a.user = user; a.time = s.now();
        s.applies.add(a);
    }

    private static void discuss(Store s, Req r, Discuss to) {
        User me = r.me();
        Group g = s.group(r.need("companionId"));
        if (!s.inGroup(g, me.id)) throw new Fail("您还没有加入该活动小组");
        Discuss d = new Discuss();
        d.id = s.id(); d.groupId = g.id; d.from = me.id; d.content = r.need("content"); d.time = s.now();
        if (to != null) { d.toUser = to.from; d.toContent = to.content; }
        s.discusses.add(d);
    }

    /** Personal timeline: updates and reviews, and group FUN posts their author chose to sync. */
    private static boolean timeline(Post p) { return p.type.equals("activity") || "y".equals(p.sync); }

    private static Post own(Store s, User me, String id) {
        for (Post p : s.posts) if (p.id.equals(id) && p.userId.equals(me.id)) return p;
        throw new Fail("动态不存在");
    }

    private static void alert(Store s, User me, Group g, String type, String content) {
        for (Alert x : s.alerts) if (x.userId.equals(me.id) && x.groupId.equals(g.id) && x.type.equals(type)) return;
        Alert x = new Alert();
        x.id = s.id(); x.userId = me.id; x.groupId = g.id; x.type = type; x.content = content; x.time = s.now();
        s.alerts.add(x);
    }
}
