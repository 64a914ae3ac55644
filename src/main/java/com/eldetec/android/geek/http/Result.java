package com.eldetec.android.geek.http;

import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.PrintUtil;

import java.util.List;

/**
 * @Description: 接口返回结果 {"retCode":"0","errorMsg":"","data":...}
 * @className: Result.java
 */
public class Result {

    /** 成功码 */
    private static final String SUCCESS = "0";

    private String retCode;
    private String errorMsg;
    /** Raw text of any JSON value: a string as is, an object or array as its JSON. */
    private String data;
    private String json;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(retCode);
    }

    /**
     * 提示错误信息（为 null 时不提示）
     */
    public void printErrorMsg() {
        PrintUtil.toastMakeText(errorMsg);
    }

    /**
     * data 转对象，无数据返回 null
     */
    public <T> T getObj(Class<T> clazz) {
        return JSONUtil.getObj(data, clazz);
    }

    /**
     * data 转 List，无数据返回 null
     */
    public <T> List<T> getListObj(Class<T> clazz) {
        return JSONUtil.getListObj(data, clazz);
    }
}
