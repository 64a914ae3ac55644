package com.eldetec.android.geek.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 控件注解，字段在 setContentView 之后按 id 自动绑定
 * @className: FindViewById.java
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {

    /**
     * 控件 id
     */
    int id();
}
