package com.pelverix.base;

import com.pelverix.util.PathUtil;

/** Sets up the app's file locations (see PathUtil) as soon as the application exists. */
public class FilePathManager {

    public static void init() {
        // PathUtil has to get the application before it can create the directories.
        PathUtil.init(SupperApplication.getInstance());
        PathUtil.prepareDirs();
    }
}
