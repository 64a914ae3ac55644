/*
 * Declares a type with no fields or methods, so instances carry no state.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Payparam {
}
