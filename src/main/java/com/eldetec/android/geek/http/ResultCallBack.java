package com.eldetec.android.geek.http;

import com.eldetec.android.geek.utils.PrintUtil;

/**
 * @Description: 请求回调，均在主线程执行
 * @className: ResultCallBack.java
 */
public abstract class ResultCallBack {

    /**
     * 收到服务器返回（包括 retCode 不为成功的情况）
     *
     * @param what 请求时传入的 what
     */
    public abstract void onSuccess(int what, Result result);

    /**
     * 网络或 HTTP 错误，或返回内容无法解析；默认只打日志
     *
     * @param responseCode HTTP 状态码，未连上时为 0
     * @param networkMillis 请求耗时
     */
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        PrintUtil.log("GeekHttp", url + " failed (" + responseCode + "): " + exception);
    }
}
