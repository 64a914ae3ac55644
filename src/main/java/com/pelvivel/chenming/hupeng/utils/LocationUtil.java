/*
 * Declares LocationUtil as a public class with no fields or methods.
 */
package com.pelvivel.chenming.hupeng.utils;

public class LocationUtil {
}
