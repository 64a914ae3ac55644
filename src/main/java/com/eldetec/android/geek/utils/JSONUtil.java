package com.eldetec.android.geek.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * @Description: JSON 工具（fastjson：按 getter/setter 映射，任意 JSON 值可读入 String 字段）
 * @className: JSONUtil.java
 */
public class JSONUtil {

    /**
     * JSON 转对象，null 或空串返回 null
     */
    public static <T> T getObj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * JSON 数组转 List，null 或空串返回 null
     */
    public static <T> List<T> getListObj(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * JSON 对象转 Map；嵌套的对象或数组以 JSON 文本返回，缺少的键取到 null
     */
    public static Map<String, String> getMapStr(String json) {
        return JSON.parseObject(json, new TypeReference<Map<String, String>>() {
        });
    }

    /**
     * 对象转 JSON
     */
    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
