// Stand-in for the RongCloud push SDK: its checked exception.
package io.rong.push.common;

public class RongException extends Exception {
    public RongException(String message) {
        super(message);
    }
}
