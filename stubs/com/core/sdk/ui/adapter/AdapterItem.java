// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.ui.adapter;

/** One adapter row: its data and its view state. */
public class AdapterItem<T, S> {

    private final T data;
    private final S state;

    public AdapterItem(T data, S state) {
        this.data = data;
        this.state = state;
    }

    public T getData() {
        return data;
    }

    public S getState() {
        return state;
    }
}
