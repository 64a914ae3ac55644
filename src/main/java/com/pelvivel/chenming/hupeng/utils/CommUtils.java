package com.pelvivel.chenming.hupeng.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * @Description: 常用工具(输入校验、文字样式、动画、屏幕与版本)
 * @className: CommUtils.java
 */
public class CommUtils {

    /**
     * 手机号: 11 digits starting with 1 and a second digit from 3 to 9.
     */
    public static boolean isPhoneNumber(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码: 8 to 16 characters, none of them whitespace.
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("\\S{8,16}");
    }

    /**
     * 验证码: exactly 6 digits.
     */
    public static boolean isCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /**
     * 是否含有表情或特殊字符: true when any character is not a letter, digit (CJK included),
     * space or punctuation mark, e.g. emoji (surrogate pairs) and other symbols.
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            switch (Character.getType(c)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                case Character.SPACE_SEPARATOR:
                    break;
                default:
                    if (!Character.isLetterOrDigit(c)) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * 设置部分文字的颜色和大小: colours [start, end) of the text view's current text, and sets its
     * size in px when textSizePx is above 0. end is cut to the text length.
     */
    public static void initTextColorAndSize(TextView tv, int color, int textSizePx, int start, int end) {
        SpannableString span = new SpannableString(tv.getText());
        end = Math.min(end, span.length());
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textSizePx > 0) {
            span.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(span);
    }

    /**
     * 从控件所在位置移动到控件的底部 (slide out downwards)
     */
    public static Animation moveToViewBottom() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * 从控件的底部移动到控件所在位置 (slide in upwards)
     */
    public static Animation moveToViewLocation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWitdh(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前版本名, "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 秒数转为 "时：分：秒" (fields joined by the full-width colon), e.g. 3725 gives "1：02：05".
     */
    public static String formatLongToTimeStr(long seconds) {
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return seconds / 3600 + "：" + (minute < 10 ? "0" : "") + minute + "：" + (second < 10 ? "0" : "") + second;
    }
}
