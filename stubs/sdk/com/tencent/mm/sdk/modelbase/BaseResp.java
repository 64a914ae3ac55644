// Stand-in for the WeChat open SDK: WeChat's answer; errCode 0 ok, -1 error, -2 user cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
