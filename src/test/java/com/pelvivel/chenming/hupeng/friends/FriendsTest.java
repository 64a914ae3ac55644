package com.pelvivel.chenming.hupeng.friends;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.ServerBacked;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends ServerBacked {

    static void request(User from, User to) {
        call("friends_message/save.htm", "accessToken", from.getAccessToken(), "friendsId", to.getId(), "message", "我是" + from.getNickName());
    }

    static void befriend(User a, User b) {
        request(a, b);
        call("friends_message/audit.htm", "accessToken", b.getAccessToken(), "id", a.getId(), "type", "approved");
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void f1FriendListWithNewFriendsBadge() {
        User me = logIn("阿甲"), friend = newUser("阿乙"), asker = newUser("阿丙");
        befriend(friend, me);
        request(asker, me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_friends).performClick();
        GoodFriendsActivity hub = follow(main, GoodFriendsActivity.class);
        ListView list = hub.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("1", text(hub.getWindow().getDecorView(), R.id.tv_newNum));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend.getId(), profile.getStringExtra("userId"));
    }
}
