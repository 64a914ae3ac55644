/*
 * Holds one image-processing query suffix requesting a resized, quality-90 JPEG.
 */
package com.eldetec.android.photoview.entity;

public class KEY {

    public static final String FUNVIEW = "?x-oss-process=image/resize,m_lfit,w_1024,h_1024," +
            "limit_0/auto-orient,0/quality,q_90/format,jpg";

}
