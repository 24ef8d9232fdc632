// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands an event to every live activity, fragment and registered service it is addressed to, on the sender's thread. */
public class DefaultMessageSenderListenerImpl implements MessageSendListener {

    private static final List<EventReceiver> SERVICES = new CopyOnWriteArrayList<>();

    /** A running service takes the events addressed to it until it unregisters. */
    public void register(EventReceiver service) {
        SERVICES.add(service);
    }

    public void unregister(EventReceiver service) {
        SERVICES.remove(service);
    }

    @Override
    public void sendEvent(BaseEvent event) {
        BaseActivity.dispatch(event);
        for (EventReceiver service : SERVICES) {
            if (event.isFor(BaseActivity.findLocation(service.getClass()))) {
                service.executeEvent(event);
            }
        }
    }
}
