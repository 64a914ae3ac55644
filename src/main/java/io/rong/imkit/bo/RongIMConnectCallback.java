/*
 * Adapts the Rong connect callback so that token rejection, success and errors each build a
 * ConnectResult and pass it to the abstract onSuccess. The retCode is "0" with the user id as json
 * and data, "Token expire", or "E" followed by the numeric error code.
 */
package io.rong.imkit.bo;

import io.rong.imlib.RongIMClient;

/**
 * 连接融云的结果（成功或失败）均通过 onSuccess(ConnectResult) 回调
 */
public abstract class RongIMConnectCallback extends RongIMClient.ConnectCallback {
    /**
     * Failures arrive here too, so implementations must test retCode. Only "0" means connected.
     */
    public abstract void onSuccess(ConnectResult connectResult);

    @Override
    public void onTokenIncorrect() {
        ConnectResult connectResult = new ConnectResult();
        connectResult.setRetCode("Token expire");
        connectResult.setErrorMsg("Token 已经过期");
        onSuccess(connectResult);
    }


    @Override
    public void onSuccess(String userid) {
        ConnectResult connectResult = new ConnectResult();
        connectResult.setRetCode("0");
        connectResult.setJson(userid);
        connectResult.setData(userid);
        onSuccess(connectResult);
    }


    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        ConnectResult connectResult = new ConnectResult();
        // Example: an error value of 5 produces retCode "E5".
        connectResult.setRetCode("E" + errorCode.getValue());
        connectResult.setErrorMsg("连接融云失败");
        onSuccess(connectResult);
    }
}
