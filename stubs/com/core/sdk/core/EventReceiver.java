// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

/** A fragment or service that takes the events addressed to its class, as an activity does in executeEvent. */
public interface EventReceiver {
    void executeEvent(BaseEvent event);
}
