// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

/** Hands an event to every live activity it is addressed to, on the sender's thread. */
public class DefaultMessageSenderListenerImpl implements MessageSendListener {
    @Override
    public void sendEvent(BaseEvent event) {
        BaseActivity.dispatch(event);
    }
}
