/*
 * Holds string key names for location and the Rong connection token.
 */
package io.rong.imkit.enums;

public class Key {

    public static final String LOCATION = "LOCATION";

    /**
     * 融云 Token
     */
    public static final String RONG_TOKEN = "RONG_TOKEN";
}
