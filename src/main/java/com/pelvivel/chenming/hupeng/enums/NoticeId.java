/*
 * Declares an enum with no constants, so it offers no values.
 */
package com.pelvivel.chenming.hupeng.enums;

public enum NoticeId {
    ;
}
