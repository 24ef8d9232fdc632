// Stands in for RePlugin: the plug-in framework's entry points (the stand-in hosts no plug-ins).
package com.qihoo360.replugin;

import android.app.Application;

public class RePlugin {

    public static class App {

        public static void attachBaseContext(Application app, RePluginConfig config) {
        }

        public static void onCreate() {
        }
    }
}
