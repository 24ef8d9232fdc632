package com.pelverix.util;

/** The pick-gold (coin reward) configuration the server sends; its content is passed on as it is. */
public class PickGoldConfig {
}
