// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

import java.io.IOException;

public class FileUtil {

    public static void saveTextToFilePath(String path, String text) throws IOException {
        IOUtil.saveFileForText(path, text);
    }
}
