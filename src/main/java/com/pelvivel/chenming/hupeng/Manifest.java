/*
 * Holds one permission name as a string constant, reachable as Manifest.permission.hupeng.
 */
package com.pelvivel.chenming.hupeng;

public final class Manifest {
    public static final class permission {
        public static final String hupeng = "getui.permission.GetuiService.com.geek.chenming.hupeng";
    }
}
