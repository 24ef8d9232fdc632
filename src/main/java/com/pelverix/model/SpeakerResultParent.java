/*
 * The voice list sits two levels deep and is reached through getResult().getTts(). Inside this
 * file, Result means the nested class, not the package's Result.
 */
package com.pelverix.model;

import java.util.List;

/** The speech engine's "tts" parameter: {"result":{"tts":[voices]}}. */
public class SpeakerResultParent {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<SpeakerModel> tts;

        public List<SpeakerModel> getTts() {
            return tts;
        }
    }
}
