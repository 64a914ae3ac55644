// Stand-in for the RongCloud IMKit SDK: an entry of the conversation input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    protected final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    /** An entry of the extension ("+") panel. */
    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
