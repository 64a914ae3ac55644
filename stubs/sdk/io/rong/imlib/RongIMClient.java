// Stand-in for the RongCloud IMLib SDK (io.rong.imlib.RongIMClient): the callback types the app uses.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /** Outcome of RongIM.connect: exactly one of the three methods is called, on the main thread. */
    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        /** The kit is not initialised (no connection to the IM service). */
        IPC_DISCONNECT(-2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Called for each received message; true means handled (the kit does nothing more with it). */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
