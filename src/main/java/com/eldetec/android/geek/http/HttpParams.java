package com.eldetec.android.geek.http;

import java.util.LinkedHashMap;

/**
 * @Description: 请求参数；值为 null 的参数不发送
 * @className: HttpParams.java
 */
public class HttpParams extends LinkedHashMap<String, Object> {
}
