// Stand-in for the ShareSDK sharing service: a share target. share() answers the listener's
// onComplete on the main thread, as the service does after a successful share.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** What to share; the platforms' ShareParams extend it. */
    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setText(String text) { params.put("text", text); }

        public void setTitle(String title) { params.put("title", title); }

        public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }

        public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }

        public void setUrl(String url) { params.put("url", url); }

        public void setShareType(int shareType) { params.put("shareType", shareType); }
    }
}
