package com.pelverix.enums;

/** How the last purchase in the reader was made: a whole book or a batch of chapters. */
public enum LastBuyType {
    /**
     * No explicit codes: anything relying on name() or ordinal() changes if constants are renamed
     * or reordered.
     */
    zenben_buy, batch_buy
}
