/*
 * Asks the user to confirm logging out. Confirming clears the cached user, opens the login screen
 * and finishes every activity tracked by ActivityManager; cancel only closes the dialog.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.view.FindViewById;

public class ExitConfirmDialog extends GeekDialog {


    @FindViewById(id = R.id.confirm)
    private Button confrimBtn;
    @FindViewById(id = R.id.cancel)
    private Button cancelBtn;

    public ExitConfirmDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_exit, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        cancelBtn.setOnClickListener(onClickListener);
        confrimBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.confirm:
                    // 点击退出，清除用户缓存并回到登录页
                    UserCache.clean();
                    // The login screen is started from the current activity before finishAll
                    // closes the tracked activities, including the host of this dialog.
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ActivityManager.getActivity().finishAll();
                    dismiss();

                    break;
                case R.id.cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
