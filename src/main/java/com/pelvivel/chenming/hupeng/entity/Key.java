/*
 * Groups shared String constants: two plain key names, several image-processing query suffixes,
 * and two storage URL prefixes.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Key {
    public static final String LOCATION = "LOCATION";//定位
    public static final String RONG_TOKEN = "RONG_TOKEN";//融云Token
    /**
     * Each suffix starting with ?x-oss-process is written after an image path as its query string,
     * asking for a fill resize to a fixed size plus a quality level; CITY, for example, asks for
     * 750 by 875 at quality 100.
     */
    public static final String CITY = "?x-oss-process=image/resize,m_fill,w_750,h_875,limit_0/auto-orient,0/quality,q_100";//切城市背景图
    public static final String RECOMMOND = "?x-oss-process=image/resize,m_fill,w_750,h_600,limit_0/auto-orient,0/quality,q_90";//首页推荐
    public static final String ACT = "?x-oss-process=image/resize,m_fill,w_190,h_190,limit_0/auto-orient,0/quality,q_90";//首页推荐活动
    public static final String FUN = "?x-oss-process=image/resize,m_fill,w_620,h_340,limit_0/auto-orient,0/quality,q_90";//首页不出行
    public static final String MAIN = "?x-oss-process=image/resize,m_fill,w_720,h_1280,limit_0/auto-orient,0/quality,q_100";//我的开屏图
    public static final String MAINBOM = "?x-oss-process=image/resize,m_fill,w_720,h_173,limit_0/auto-orient,0/quality,q_100";//我的开屏图
    public static final String AVG = "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90";//头像
    public static final String PART = "?x-oss-process=image/resize,m_fill,w_300,h_350,limit_0/auto-orient,0/quality,q_100";//参团取

    /**
     * ALIOSS1 and ALIOSS2 hold the same value, ending in a double slash.
     */
    public static final String ALIOSS1 = "https://img-bucket.oss.example//";//阿里云前缀
    public static final String ALIOSS2 = "https://img-bucket.oss.example//";//阿里云前缀

}
