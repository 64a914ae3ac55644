/*
 * Sets up the application object. onCreate stores the package name for getPackage, initializes the
 * RongIM kit, and gives private conversations an input extension panel with only image and camera
 * entries. getInstance returns the running application. Its public fields hold order, project,
 * location and photo-count values that any code can read or write through that instance.
 */
package com.pelvivel.chenming.hupeng;

import com.eldetec.android.geek.GeekApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.bo.RongIMBo;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class BaseApplication extends GeekApplication {

    private static String packageName;

    public static final String APP_NAME = "狐朋游玩";


    public BaseApplication() {
        super();
    }

    /**
     * Casts GeekApplication.getContext(), so it throws ClassCastException if that context is not a
     * BaseApplication.
     */
    public static BaseApplication getInstance() {
        return (BaseApplication) GeekApplication.getContext();
    }

    public String address;
    public String orderId;
    public String beginTime;
    public String projectId;
    public String latitude;
    public String longitude;

    public int index = 0;

    public int PhotoSize = 0;
    public int TotalPhotoSize = 0;

    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        // The main process carries the package name, so setup runs there and in the io.rong.push
        // process and is skipped in every other process.
        if (getApplicationInfo().packageName.equals(RongIMBo.getCurProcessName(getContext())) ||
                "io.rong.push".equals(RongIMBo.getCurProcessName(getContext()))) {

            /**
             * IMKit SDK调用第一步 初始化
             */
            RongIM.init(this);
            InputProvider.ExtendProvider[] provider = {
                    new ImageInputProvider(RongContext.getInstance()),//图片
                    new CameraInputProvider(RongContext.getInstance()),//相机
            };
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);

        }
    }

    public static String getPackage() {
        return packageName;
    }

}
