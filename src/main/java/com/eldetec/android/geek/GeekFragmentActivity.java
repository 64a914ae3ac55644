package com.eldetec.android.geek;

/**
 * @Description: 承载 Fragment 的 Activity 基类
 * @className: GeekFragmentActivity.java
 */
public class GeekFragmentActivity extends GeekActivity {
}
