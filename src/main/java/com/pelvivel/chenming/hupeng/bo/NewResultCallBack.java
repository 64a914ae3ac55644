/*
 * Sends every HTTP reply to one of two places before subclass code sees it. A reply whose ret code
 * is "10002" clears the stored user and opens LoginActivity, and any other reply goes to
 * onResultSuccess. A boolean persisted under KEY makes that redirect happen once per run of such
 * replies, and the next reply with another code resets it.
 */
package com.pelvivel.chenming.hupeng.bo;

import android.content.Intent;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.eldetec.android.geek.GeekApplication;
import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;

public abstract class NewResultCallBack extends ResultCallBack {
	@Override
	public void onSuccess(int what, final Result result) {
		if ("10002".equals(result.getRetCode())) {
			// Only the first 10002 reply in a row redirects, and later ones are dropped without
			// reaching onResultSuccess.
			if(!BooleanCache.is(KEY, false)){
				BooleanCache.put(KEY, true);
				UserCache.clean();
				BaseActivity mActivity = (BaseActivity) ActivityManager.getActivity().get();
				PrintUtil.toastMakeText("请重新登录");
				Intent intent = new Intent();
				intent.setClass(mActivity == null ? GeekApplication.getContext() : mActivity, LoginActivity.class);
				if (mActivity == null) {
					// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from the
					// application context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GeekApplication.getContext().startActivity(intent);
				} else {
					mActivity.startActivity(intent);
				}
				ActivityManager.getActivity().finishExceptOne(LoginActivity.class);
			}
		} else {
			BooleanCache.put(KEY, false);
			onResultSuccess(what, result);

		}

	}

	public abstract void onResultSuccess(int what, Result result);
	private static final String KEY="ISRETURN";
}
