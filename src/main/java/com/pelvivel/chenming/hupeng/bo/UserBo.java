/*
 * Builds and sends the app's requests to its server, one static method per server call, with no
 * state of its own. Each method fills an HttpParams with form fields and hands it, a URL constant
 * and the caller's callback to GeekHttp.getHttp(); the reply reaches the caller only through that
 * callback. Apart from the sign-up, login and update calls and getUserById, every method first
 * reads the logged-in user from UserCache and adds its access token. When no user is cached, those
 * methods return without sending anything and the callback is never invoked. Optional arguments
 * are added only when TextUtils.isEmpty is false, that is, when they are neither null nor empty.
 * getUserById is the exception to the callback pattern: it runs a NoHttp request synchronously and
 * parses the reply itself.
 */
package com.pelvivel.chenming.hupeng.bo;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.entity.User;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.JSONUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import java.util.List;

/**
 * Holds no fields, so every request reads the session data it needs (the cached user, the cached
 * client id, the application's projectId) at the moment it is called. A value changed in those
 * places takes effect on the next request without any reset here.
 */
public class UserBo {

    /**
     * 发送验证码
     *
     * @param call
     */
    public static void getCode(String mobile, String type, ResultCallBack call) {
        // Works before login: no access token is added and UserCache is not consulted. The number
        // goes out under the key mobileNo and type is passed through unchanged.
        HttpParams params = new HttpParams();
        params.put("mobileNo", mobile);
        params.put("type", type);
        GeekHttp.getHttp().post(1, URL.GETCODE, params, call);
    }


    public static void checkCode(String mobile, String type, String code, String language, ResultCallBack call) {
        // Also needs no logged-in user. Unlike getCode, the number is sent under the key mobile,
        // and the argument named code is sent as countryCode, with language beside it.
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("countryCode", code);
        params.put("language", language);
        GeekHttp.getHttp().post(1, URL.CHECKCODE, params, call);
    }

    /**
     * 注册或重置密码
     * type 为 register 时注册，否则重置密码
     *
     * @param call
     */
    public static void register(String mobileNo, String checkCode, String password, String step, String type, ResultCallBack call) {
        // Shared by registration and password reset, which send the same field set. checkCode and
        // password are optional and are left out when null or empty, so a step that only verifies
        // the code can pass an empty password. step is added unconditionally.
        HttpParams params = new HttpParams();
        params.put("mobileNo", mobileNo);

        if (!TextUtils.isEmpty(checkCode)) {
            params.put("checkCode", checkCode);

        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }

        params.put("step", step);
        // type must not be null, because equals is called on it. Only the exact, case-sensitive
        // string register posts to URL.REGISTER. Any other value, for example reset, posts to
        // URL.FINDPWD.
        if (type.equals("register")) {
            GeekHttp.getHttp().post(1, URL.REGISTER, params, call);
        } else {
            GeekHttp.getHttp().post(1, URL.FINDPWD, params, call);
        }
    }


    /**
     * 登录
     *
     * @param call
     */
    public static void login(String mobile, String password, ResultCallBack call) {
        // Sends device details along with the credentials. deviceType is fixed to android, and
        // deviceId is whatever StringCache holds under CLIENTID at the moment of the call. If that
        // id has not been stored yet, the server receives that empty state rather than a client
        // id.
        HttpParams params = new HttpParams();
        params.put("mobileNo", mobile);
        params.put("password", password);
        params.put("deviceType", "android");
        params.put("deviceId", StringCache.get(StringCache.CLIENTID));
        Log.i("----CID", StringCache.get(StringCache.CLIENTID));
        GeekHttp.getHttp().post(1, URL.LOGIN, params, call);
    }

    /**
     * 得到通知开关状态
     */
    public static void setting(ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Guard used by nearly every method below. When UserCache has no user, the request is not
        // built or sent and call is never invoked, so a screen waiting on the callback gets no
        // reply at all, not even a failure.
        if (UserCache.getUser() != null) {
            // getUser() is read a second time here rather than held in a local. It stays the same
            // object only if no other thread clears UserCache between the check and this read.
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.SETTING, params, call);
        }
    }

    /**
     * 修改密码
     *
     * @param call
     */
    public static void editPwd(String oldPassword, String newPassword, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Both passwords are sent exactly as given, even when empty; the only guard is the
        // logged-in check.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("oldPassword", oldPassword);
            params.put("newPassword", newPassword);
            GeekHttp.getHttp().post(1, URL.EDITPWD, params, call);
        }
    }

    /**
     * 版本更新
     *
     * @param call
     */
    public static void update(NewResultCallBack call) {
        // The only GET request in the class and the only one that sends no fields, not even the
        // token. It therefore runs with or without a logged-in user. It takes a NewResultCallBack
        // rather than a ResultCallBack.
        HttpParams params = new HttpParams();
        GeekHttp.getHttp().get(1, URL.UPDATE, params, call);
    }


    /**
     * 更新通知开关
     *
     * @param callback
     */
    public static void switchButton(String isFriends, String isOfficial, String isRecommended, String isChat, String mainSwitch, ResultCallBack callback) {
        HttpParams params = new HttpParams();
        // Partial update: each of the five flags is added only when it is non-empty. For example,
        // switchButton(null, null, null, "1", null, cb) sends only accessToken and isChat, so the
        // server receives just the flag being changed.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(isFriends)) {
                params.put("isFriends", isFriends);
            }
            if (!TextUtils.isEmpty(isOfficial)) {
                params.put("isOfficial", isOfficial);
            }
            if (!TextUtils.isEmpty(isRecommended)) {
                params.put("isRecommended", isRecommended);
            }
            if (!TextUtils.isEmpty(isChat)) {
                params.put("isChat", isChat);
            }
            if (!TextUtils.isEmpty(mainSwitch)) {
                params.put("mainSwitch", mainSwitch);
            }
            GeekHttp.getHttp().post(1, URL.SWITCH, params, callback);
        }
    }

    public static void switchState(ResultCallBack call) {
        // Sends only the access token, to URL.SWITCHSTATE.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.SWITCHSTATE, params, call);
        }
    }


    public static void notifySwitch(String isFriends, String isOfficial, String isRecommended, String isChat, String mainSwitch, ResultCallBack callback) {
        HttpParams params = new HttpParams();
        // Builds the same optional-flag set as switchButton and differs only in posting to
        // URL.NOTIFYSWITCH. A change to the rule for any flag has to be made in both methods to
        // keep them alike.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(isFriends)) {
                params.put("isFriends", isFriends);
            }
            if (!TextUtils.isEmpty(isOfficial)) {
                params.put("isOfficial", isOfficial);
            }
            if (!TextUtils.isEmpty(isRecommended)) {
                params.put("isRecommended", isRecommended);
            }
            if (!TextUtils.isEmpty(isChat)) {
                params.put("isChat", isChat);
            }
            if (!TextUtils.isEmpty(mainSwitch)) {
                params.put("mainSwitch", mainSwitch);
            }
            GeekHttp.getHttp().post(1, URL.NOTIFYSWITCH, params, callback);
        }
    }

    public static void notifyState(ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.NOTIFYSTATE, the same shape as switchState.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.NOTIFYSTATE, params, call);

        }
    }


    /**
     * 注册后完善用户信息
     *
     * @param callback
     */
    public static void userInfo(String avatarUrl, String nickName, String sex, ResultCallBack callback) {
        HttpParams params = new HttpParams();
        // avatarUrl, nickName and sex are always added, unlike in editUserInfo, which skips empty
        // values. The device fields repeat those of login, so the cached client id is sent again
        // together with the profile.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("avatarUrl", avatarUrl);
            params.put("nickName", nickName);
            params.put("sex", sex);
            params.put("deviceType", "android");
            params.put("deviceId", StringCache.get(StringCache.CLIENTID));
            GeekHttp.getHttp().post(1, URL.USERINFO, params, callback);
        }
    }

    /**
     * 主页面
     *
     * @param call
     */
    public static void main(String longitude, String latitude, String sort, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // The coordinates go out as the strings the caller passed, without parsing or range
        // checks. sort is dropped when null or empty, which leaves the ordering to the server.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            if (!TextUtils.isEmpty(sort)) {
                params.put("sort", sort);
            }
            GeekHttp.getHttp().post(1, URL.MAIN, params, call);
        }
    }

    /**
     * 得到是否提醒我
     *
     * @param call
     */
    public static void remind(ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.REMIND.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.REMIND, params, call);
        }
    }

    /**
     * 提示我后再也不显示此信息
     *
     * @param call
     */
    public static void iknow(String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the id of the item to stop showing, together with the token, to URL.IKNOW.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.IKNOW, params, call);
        }
    }

    /**
     * 我知道了
     *
     * @param call
     */
    public static void iknowAct(String messageManagementId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same shape as iknow, but the id travels under the key messageManagementId and goes to
        // URL.IKNOWACT.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("messageManagementId", messageManagementId);
            GeekHttp.getHttp().post(1, URL.IKNOWACT, params, call);
        }
    }


    /**
     * 项目详情
     *
     * @param projectId
     * @param call
     */
    public static void detail(String projectId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Fetches one project by projectId; the URL constant used is URL.DETAL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            GeekHttp.getHttp().post(1, URL.DETAL, params, call);
        }
    }

    /**
     * 得到城市列表
     *
     * @param call
     */
    public static void city(String longitude, String latitude, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends both coordinates exactly as passed, always, alongside the token.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            GeekHttp.getHttp().post(1, URL.CITY, params, call);
        }
    }

    /**
     * 得到服务详情
     *
     * @param call
     */
    public static void service(String projectId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same fields as detail, but the address is written inline in the method rather than taken
        // from the URL class, so a change to the URL constants does not affect this call.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            GeekHttp.getHttp().post(1, "https://api.app.example/project/service_details.htm", params, call);
        }
    }

    /**
     * 得到规格列表
     *
     * @param projectId
     * @param call
     */
    public static void launch(String projectId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token plus projectId to URL.LAUNCH. calendar, datetime and specificationsByTime below
        // all take the same projectId and add fields to it.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            GeekHttp.getHttp().post(1, URL.LAUNCH, params, call);
        }
    }

    /**
     * 得到可用日历
     *
     * @param projectId
     * @param call
     */
    public static void calendar(String projectId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same fields as launch, posted to URL.CANLENDAR.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            GeekHttp.getHttp().post(1, URL.CANLENDAR, params, call);
        }
    }

    public static void datetime(String projectId, String beginTime, ResultCallBack call) {
        // Adds beginTime to projectId. Both are always sent, so callers must supply a non-empty
        // start.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            params.put("beginTime", beginTime);
            GeekHttp.getHttp().post(1, URL.DATETIME, params, call);
        }
    }

    public static void specificationsByTime(String projectId, String beginTime, String timeQuantum, ResultCallBack call) {
        // Extends datetime with timeQuantum and posts to URL.NUM. All three values are always
        // added, whatever they contain.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            params.put("timeQuantum", timeQuantum);
            params.put("beginTime", beginTime);
            GeekHttp.getHttp().post(1, URL.NUM, params, call);
        }
    }

    /**
     * 提交订单
     *
     * @param projectId
     * @param specificationsId
     * @param inventoryId
     * @param call
     */
    public static void setOrder(String projectId, String specificationsId, String inventoryId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // All three ids are required; none is checked for emptiness before it is added.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            params.put("specificationsId", specificationsId);
            params.put("inventoryId", inventoryId);
            GeekHttp.getHttp().post(1, URL.SETORDER, params, call);
        }

    }

    /**
     * 支付详情
     *
     * @param projectId
     * @param specificationsId
     * @param inventoryId
     * @param call
     */
    public static void payUi(String projectId, String specificationsId, String inventoryId, String orderId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // The same three ids as setOrder plus an optional orderId. orderId is left out when empty,
        // so the method can be called before an order id exists.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            params.put("specificationsId", specificationsId);
            if (!TextUtils.isEmpty(orderId))
                params.put("orderId", orderId);
            params.put("inventoryId", inventoryId);
            GeekHttp.getHttp().post(1, URL.PAYUI, params, call);
        }

    }

    /**
     * 支付
     *
     * @param payType
     * @param orderId
     * @param call
     */
    public static void toPay(String payType, String orderId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // payType and orderId are both always sent with the token.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("payType", payType);
            params.put("orderId", orderId);

            GeekHttp.getHttp().post(1, URL.TOPAY, params, call);
        }

    }

    /**
     * 订单列表
     *
     * @param orderState
     * @param pageNum
     * @param call
     */
    public static void order(String orderState, int pageNum, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is an int here, while most list methods in this class take it as a String.
        // orderState is optional; when it is left out, the server receives no state filter.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(orderState))
                params.put("orderState", orderState);
            params.put("pageNum", pageNum);
            GeekHttp.getHttp().post(1, URL.ORDERLIST, params, call);
        }
    }

    /**
     * 订单详情
     *
     * @param orderId
     * @param call
     */
    public static void orderDetail(String orderId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Single required orderId, posted with the token to URL.ORDERDETAIL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("orderId", orderId);
            GeekHttp.getHttp().post(1, URL.ORDERDETAIL, params, call);
        }
    }

    /**
     * 申请退款，orderState 为空时删除订单
     *
     * @param orderId
     * @param call
     */
    public static void orderEdit(String orderId, String orderState, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // The orderState argument picks both the fields and the target address.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("orderId", orderId);
            if (!TextUtils.isEmpty(orderState))
                params.put("orderState", orderState);
            // Empty or null orderState posts to URL.ORDERDELETE without an orderState field. Any
            // non-empty value, for example a refund state, is added to the request, which then
            // posts to URL.ORDERCANCEL.
            if (TextUtils.isEmpty(orderState))
                GeekHttp.getHttp().post(1, URL.ORDERDELETE, params, call);
            else
                GeekHttp.getHttp().post(1, URL.ORDERCANCEL, params, call);
        }
    }

    public static void invoice(String orderId, String invoiceType, String invoiceName, String remark,
                               String name, String mobileNo, String address, String invoiceFee, ResultCallBack call) {

        HttpParams params = new HttpParams();
        // Every invoice field except remark is added unconditionally. remark is added only when
        // non-empty.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("orderId", orderId);
            params.put("invoiceType", invoiceType);
            params.put("invoiceName", invoiceName);
            if (!TextUtils.isEmpty(remark))
                params.put("remark", remark);
            params.put("name", name);
            params.put("mobileNo", mobileNo);
            params.put("address", address);
            params.put("invoiceFee", invoiceFee);
            GeekHttp.getHttp().post(1, URL.INVOICE, params, call);
        }

    }

    public static void buyDone(String orderId, String type, String companionSlogan, ResultCallBack call) {

        HttpParams params = new HttpParams();
        // companionSlogan is optional and is sent only when non-empty. orderId and type are always
        // included.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("orderId", orderId);
            params.put("type", type);
            if (!TextUtils.isEmpty(companionSlogan)) {
                params.put("companionSlogan", companionSlogan);
            }
            GeekHttp.getHttp().post(1, URL.BUYDONE, params, call);
        }

    }

    public static void wantGo(ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.WANTGO.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.WANTGO, params, call);
        }
    }

    public static void groupList(String userId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // userId is optional. Without it, only the token is sent to URL.GROUPLIST.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(userId)) {
                params.put("userId", userId);
            }
            GeekHttp.getHttp().post(1, URL.GROUPLIST, params, call);
        }
    }

    public static void group(String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the group id with the token to URL.GROUP.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.GROUP, params, call);
        }
    }

    public static void applyList(String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Lists requests for the companion group given by companionId.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.APPLYLIST, params, call);
        }
    }

    /**
     * 组队请求结果
     *
     * @param id
     * @param call
     */
    public static void applyResult(String id, String auditState, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // id and auditState are both always sent. The values auditState may take are decided by
        // the caller.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            params.put("auditState", auditState);
            GeekHttp.getHttp().post(1, URL.APPLYREULT, params, call);
        }

    }

    /**
     * 邀请入队
     */
    public static void applyJoin(String type, String companionId, String applyUserId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // type, companionId and applyUserId are all added without emptiness checks.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("type", type);
            params.put("companionId", companionId);
            params.put("applyUserId", applyUserId);
            GeekHttp.getHttp().post(1, URL.APPLYJOIN, params, call);
        }
    }

    /**
     * 队员退队
     *
     * @param state
     * @param userId
     * @param call
     */
    public static void remove(String state, String userId, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // state and companionId are always sent. userId is added only when non-empty, so the same
        // endpoint receives requests both with and without a target user.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("state", state);
            if (!TextUtils.isEmpty(userId))
                params.put("userId", userId);
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.REMOVE, params, call);
        }
    }

    /**
     * 解散队伍
     *
     * @param companionId
     * @param call
     */
    public static void deleteGroup(String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Posts the companionId of the group to URL.DELETEGROUP.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.DELETEGROUP, params, call);
        }
    }

    /**
     * 队伍列表
     *
     * @param longitude
     * @param latitude
     * @param call
     */
    public static void top(String longitude, String latitude, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Like city, sends both coordinates as given, posting to URL.TOP.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            GeekHttp.getHttp().post(1, URL.TOP, params, call);
        }
    }

    /**
     * 发起活动
     */

    public static void release(String projectId, String companionId, String type, String isSynchronous, String photoWall, String remark,
                               String id, ResultCallBack call) {
        HttpParams params = new HttpParams();

        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(projectId))
                params.put("projectId", projectId);
            if (!TextUtils.isEmpty(companionId))
                params.put("companionId", companionId);
            params.put("type", type);
            if (!TextUtils.isEmpty(isSynchronous))
                params.put("isSynchronous", isSynchronous);
            params.put("photoWall", photoWall);
            params.put("remark", remark);
            if (!TextUtils.isEmpty(id))
                params.put("id", id);
            GeekHttp.getHttp().post(1, URL.FUN, params, call);
        }
    }

    /**
     * 发布留念
     */

    public static void releaseReview(String projectId, String orderId, String type, String isSynchronous, String photoWall, String remark, String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Shares URL.FUN with release and follows the same rules, except that orderId takes the
        // place of companionId.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(orderId))
                params.put("orderId", orderId);
            params.put("type", type);
            if (!TextUtils.isEmpty(isSynchronous))
                params.put("isSynchronous", isSynchronous);
            if (!TextUtils.isEmpty(projectId))
                params.put("projectId", projectId);
            params.put("photoWall", photoWall);
            params.put("remark", remark);
            if (!TextUtils.isEmpty(id))
                params.put("id", id);
            GeekHttp.getHttp().post(1, URL.FUN, params, call);

        }
    }

    public static void funList(String projectId, String pageNum, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // All three filters are optional. With every argument empty, only the token is sent and
        // the server's defaults decide the listing.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(projectId))
                params.put("projectId", projectId);
            if (!TextUtils.isEmpty(pageNum))
                params.put("pageNum", pageNum);
            if (!TextUtils.isEmpty(companionId))
                params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.FUNLIST, params, call);
        }
    }

    public static void discuss(String pageNum, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is optional, but companionId is always added.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(pageNum))
                params.put("pageNum", pageNum);
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.DISCUSS, params, call);
        }
    }

    public static void releaseDiscuss(String content, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // content and companionId are both always sent, even when empty.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("content", content);
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.RELEASEDISCUSS, params, call);
        }
    }

    public static void releaseApply(String companionId, String formUserId, String companionDiscussId, String content, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // All four fields are required and are added without checks. The sender's id travels under
        // the key formUserId.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            params.put("formUserId", formUserId);
            params.put("companionDiscussId", companionDiscussId);
            params.put("content", content);
            GeekHttp.getHttp().post(1, URL.REAPPLY, params, call);
        }
    }

    public static void homePage(String userId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Always sends userId with the token to URL.HOMEPAGE.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("userId", userId);
            GeekHttp.getHttp().post(1, URL.HOMEPAGE, params, call);
        }
    }

    public static void homePage2(String userId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Builds the same request as homePage, with the same fields and the same URL.HOMEPAGE.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("userId", userId);
            GeekHttp.getHttp().post(1, URL.HOMEPAGE, params, call);
        }
    }

    public static void mineAct(String pageNum, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Unlike most list calls here, pageNum is always added, even when null or empty.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("pageNum", pageNum);
            GeekHttp.getHttp().post(1, URL.MINEACTIVITYLIST, params, call);
        }
    }

    public static void userAct(String pageNum, String userId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same paging as mineAct, plus the userId whose activities are listed; posts to
        // URL.OTHERACTIVITYLIST.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("pageNum", pageNum);
            params.put("userId", userId);
            GeekHttp.getHttp().post(1, URL.OTHERACTIVITYLIST, params, call);
        }
    }

    public static void updatePhotoWall(String oldPhotoWall, String newPhotoWall, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends both the old and the new photo-wall values with the token to
        // URL.UPDATE_PHOTO_WALL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("oldPhotoWall", oldPhotoWall);
            params.put("newPhotoWall", newPhotoWall);
            GeekHttp.getHttp().post(1, URL.UPDATE_PHOTO_WALL, params, call);
        }
    }

    public static void deleteAct(String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the id of the activity to remove to URL.ACTDELETE.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.ACTDELETE, params, call);
        }
    }

    public static void photowall(String photoWall, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the photoWall string to URL.PHOTOWALL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("photoWall", photoWall);
            GeekHttp.getHttp().post(1, URL.PHOTOWALL, params, call);
        }
    }

    public static void photowallDel(String photoWall, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same field as photowall, posted to URL.PHOTOWALLDEL instead.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("photoWall", photoWall);
            GeekHttp.getHttp().post(1, URL.PHOTOWALLDEL, params, call);
        }
    }

    public static void editUserInfo(String nickName, String province, String city, String avatarUrl, String birthday, String signature, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Every profile field is optional and is left out when empty. An empty string therefore
        // cannot be sent for any of them, and a call with all six empty sends only the token.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickName", nickName);
            }
            if (!TextUtils.isEmpty(province)) {
                params.put("province", province);
            }
            if (!TextUtils.isEmpty(city)) {
                params.put("city", city);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                params.put("avatarUrl", avatarUrl);
            }

            if (!TextUtils.isEmpty(birthday)) {
                params.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(signature)) {
                params.put("signature", signature);
            }
            GeekHttp.getHttp().post(1, URL.EDITUSERINFO, params, call);
        }
    }

    public static void area(String parentId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // parentId is always sent and selects which level of areas is returned.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("parentId", parentId);
            GeekHttp.getHttp().post(1, URL.AREA, params, call);
        }
    }

    public static void friends(String pageNum, String type, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is optional; type is always added.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(pageNum))
                params.put("pageNum", pageNum);
            params.put("type", type);
            GeekHttp.getHttp().post(1, URL.FRIENDS, params, call);
        }
    }

    public static void delFriends(String friendsId, String type, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // friendsId and type are both required fields.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("friendsId", friendsId);
            params.put("type", type);
            GeekHttp.getHttp().post(1, URL.DELETEFRIENDS, params, call);
        }
    }

    public static void delNewFriends(String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the id of the entry to remove to URL.DELETENEW.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.DELETENEW, params, call);
        }
    }

    public static void search(String nickName, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // The search text is sent as nickName, without trimming or emptiness checks.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("nickName", nickName);
            GeekHttp.getHttp().post(1, URL.SEARCH, params, call);
        }
    }

    public static void send(String friendsId, String message, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends message to the user given by friendsId.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("friendsId", friendsId);
            params.put("message", message);
            GeekHttp.getHttp().post(1, URL.SEND, params, call);
        }
    }

    public static void newFriends(ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.NEW.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.NEW, params, call);
        }
    }

    public static void newApply(String id, String type, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // id and type are both always sent to URL.NEWAPPLY.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            params.put("type", type);
            GeekHttp.getHttp().post(1, URL.NEWAPPLY, params, call);
        }
    }

    public static void invitation(String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the companionId of the group to URL.INVITATION.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.INVITATION, params, call);
        }
    }

    public static void funTime(String projectId, String pageNum, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Unlike funList, projectId is always sent here, while pageNum and companionId stay
        // optional.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            if (!TextUtils.isEmpty(pageNum)) {
                params.put("pageNum", pageNum);
            }
            if (!TextUtils.isEmpty(companionId)) {
                params.put("companionId", companionId);
            }
            GeekHttp.getHttp().post(1, URL.FUNTIME, params, call);
        }
    }

    public static void message(String pageNum, ResultCallBack call) {
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            // pageNum is optional here, so a call without it sends only the token.
            params.put("accessToken", UserCache.getUser().getAccessToken());

            if (!TextUtils.isEmpty(pageNum))
                params.put("pageNum", pageNum);
            GeekHttp.getHttp().post(1, URL.MESSAGE, params, call);
        }
    }

    public static void messageDel(String id, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the id of the message to remove to URL.MESSAGEDEL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.MESSAGEDEL, params, call);
        }
    }

    public static void creditHistory(String pageNum, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is always added, even when empty.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("pageNum", pageNum);
            GeekHttp.getHttp().post(1, URL.CREDITHISTORY, params, call);
        }
    }

    public static void report(String type, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends type alone with the token to URL.REPORT.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("type", type);
            GeekHttp.getHttp().post(1, URL.REPORT, params, call);
        }
    }

    public static void reportId(String userId, String dataDictId, String type, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // userId, dataDictId and type are all always sent to URL.REPORTID.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("userId", userId);
            params.put("dataDictId", dataDictId);
            params.put("type", type);
            GeekHttp.getHttp().post(1, URL.REPORTID, params, call);
        }
    }

    public static User getUserById(String userId) {
        // The only method that returns a value. It builds a NoHttp string request directly instead
        // of going through GeekHttp and a callback.
        Request<String> request = NoHttp.createStringRequest(URL.IMCHAT);
        request.add("accessToken", UserCache.getUser().getAccessToken());
        request.add("userId", userId);

        // startRequestSync blocks the calling thread until the reply arrives. Android refuses
        // network access on the main thread, so this method belongs on a background thread.
        Response<String> response = NoHttp.startRequestSync(request);
        // isSucceed reports whether the network request itself went through. result.isSuccess
        // below is the success flag inside the parsed body, and both must hold before a user is
        // returned.
        if (response.isSucceed()) {
            Result result = JSONUtil.getObj(response.get(), Result.class);
            if (result.isSuccess()) {
                // The body's list is parsed into User objects. Only the first element is returned,
                // and any further entries are ignored.
                List<User> userList = result.getListObj(User.class);
                return userList.get(0);
            }
        }
        // null covers both failure paths: the request did not succeed, or the server's result
        // reported no success.
        return null;
    }

    /**
     * System Recommended
     *
     * @param companionId
     */
    public static void systemRecommended(int pageNum, String companionId, ResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is an int, as in order, and is added only together with the token under the
        // logged-in check.
        if (UserCache.getUser() != null) {
            params.put("pageNum", pageNum);
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            GeekHttp.getHttp().post(1, URL.SYSTEM_RECOMMENDED_LIST, params, call);
        }
    }

    /**
     * Mark Read
     *
     * @param companionId
     */
    public static void markRead(String userId, String companionId, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // From this method to the end of the class, every method takes a NewResultCallBack rather
        // than a ResultCallBack.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("companionId", companionId);
            params.put("userId", userId);

            GeekHttp.getHttp().post(1, URL.SYSTEM_RECOMMENDED_READ, params, call);
        }
    }


    /**
     * 最新活动
     */
    public static void newAct(String pageNum, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // pageNum is always added, even when empty.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("pageNum", pageNum);
            GeekHttp.getHttp().post(1, URL.NEWACT, params, call);
        }
    }

    public static void newActRemind(NewResultCallBack call) {
        // Token-only request to URL.NEWACTREMIND.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.NEWACTREMIND, params, call);
        }
    }

    public static void messagePoint(NewResultCallBack call) {
        // Token-only request to URL.MESSAGEPOINT.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.MESSAGEPOINT, params, call);
        }
    }

    public static void wishGo(NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // projectId is not an argument; it is read from the projectId field of BaseApplication at
        // call time. That field has to hold the intended project before this is called.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", BaseApplication.getInstance().projectId);
            GeekHttp.getHttp().post(1, URL.WISHGO, params, call);
        }
    }

    public static void wishGoDel(String projectId, NewResultCallBack call) {
        // Posts to the same URL.WISHGO address as wishGo, with the same two keys. The only
        // difference is that projectId comes from the argument instead of from BaseApplication.
        HttpParams params = new HttpParams();
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("projectId", projectId);
            GeekHttp.getHttp().post(1, URL.WISHGO, params, call);
        }
    }

    public static void feedBack(String mobile, String content, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // Requires a logged-in user even for feedback. The optional mobile argument travels under
        // the key mobileNo, and content is always sent.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(mobile))
                params.put("mobileNo", mobile);
            params.put("content", content);
            GeekHttp.getHttp().post(1, URL.FEEDBACK, params, call);
        }
    }

    public static void wishGoList(NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.WISHGOLIST.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.WISHGOLIST, params, call);
        }
    }

    public static void updateSign(String signature, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // signature is optional. An empty value sends only the token to URL.UPDATESIGN, without a
        // signature field.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            if (!TextUtils.isEmpty(signature))
                params.put("signature", signature);
            GeekHttp.getHttp().post(1, URL.UPDATESIGN, params, call);
        }
    }


    public static void newDetail(String id, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // Sends the id of the item whose detail is wanted to URL.NEWDETAIL.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.NEWDETAIL, params, call);
        }
    }

    public static void shareMessage(String id, NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // Same single id field as newDetail, posted to URL.SHARE.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("id", id);
            GeekHttp.getHttp().post(1, URL.SHARE, params, call);
        }
    }

    public static void getRongYunToken(NewResultCallBack call) {
        HttpParams params = new HttpParams();
        // Token-only request to URL.RONGYUN_TOKENGET. The reply reaches the caller only through
        // the callback, like every other method except getUserById.
        if (UserCache.getUser() != null) {
            params.put("accessToken", UserCache.getUser().getAccessToken());
            GeekHttp.getHttp().post(1, URL.RONGYUN_TOKENGET, params, call);
        }
    }

}
