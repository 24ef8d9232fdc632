// Stands in for the library that hides the API signing salt: decodes nothing; the salt is the system
// property pelverix.salt (shared with the server stand-in), empty when unset.
package com.ckdroid.lz77;

public class LZ77 {

    public static String k3() {
        return System.getProperty("pelverix.salt", "");
    }
}
