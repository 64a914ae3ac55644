// Stand-in for the RongCloud IMKit SDK (io.rong.imkit.RongIM) and its chat cloud: connect answers
// on the main thread, startPrivateChat opens the app's conversation URI as the SDK does, and the
// listeners and the user-info provider are kept and called when a message arrives.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static RongIM instance;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    private final Context context;
    private OnReceiveUnreadCountChangedListener unreadListener;
    private List<Conversation.ConversationType> unreadTypes;
    private int unreadCount;

    private RongIM(Context context) {
        this.context = context;
    }

    /** 用户信息提供者：SDK 需要显示某个用户时在子线程调用 */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** 未读消息数变化监听（主线程） */
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** Starts the kit as a new process would: no listeners, provider or cached user info yet. */
    public static void init(Context context) {
        receiveMessageListener = null;
        userInfoProvider = null;
        userInfoCache.clear();
        instance = new RongIM(context.getApplicationContext());
        RongContext.instance = new RongContext(context.getApplicationContext());
    }

    /** null until init has run. */
    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Connects to the chat cloud. Exactly one callback arrives on the main thread: onError
     * (IPC_DISCONNECT) before init, onTokenIncorrect for an empty token, else onSuccess with the user
     * id. The stand-in cloud keeps no account list, so it reports the token itself as the user id.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (instance == null) {
                    callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
                } else if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = Arrays.asList(types);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (userInfoCache) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    /** Opens rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=.. with ACTION_VIEW, as the SDK does. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Test hook standing for the chat cloud: a private message from senderUserId arrives. On a
     * receive thread (joined before returning) the sender's info is looked up through the
     * UserInfoProvider (kept in the cache when asked to) and the OnReceiveMessageListener is called;
     * then the unread count grows and the unread listener is told on the main thread. No
     * notification is shown (the app is in the foreground). Returns the listener's answer.
     */
    public static boolean receiveForTests(final String senderUserId, String content) throws InterruptedException {
        final Message message = new Message(senderUserId, content);
        final boolean[] consumed = new boolean[1];
        Thread receive = new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfo info;
                synchronized (userInfoCache) {
                    info = userInfoCache.get(senderUserId);
                }
                if (info == null && userInfoProvider != null) {
                    info = userInfoProvider.getUserInfo(senderUserId);
                    if (info != null && cacheUserInfo) instance.refreshUserInfoCache(info);
                }
                consumed[0] = receiveMessageListener != null && receiveMessageListener.onReceived(message, 0);
            }
        });
        receive.start();
        receive.join();
        main.post(new Runnable() {
            @Override
            public void run() {
                instance.unreadCount++;
                if (instance.unreadListener != null && instance.unreadTypes.contains(Conversation.ConversationType.PRIVATE)) {
                    instance.unreadListener.onMessageIncreased(instance.unreadCount);
                }
            }
        });
        return consumed[0];
    }
}
