package com.pelverix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel written into the installed package as an empty file
 * META-INF/channel_NAME; null when the package carries none.
 */
public class ChannelResolver {

    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Reads the installed package file itself, where the channel entry sits.
        try (ZipFile apk = new ZipFile(info.sourceDir)) {
            for (java.util.Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                // E.g. META-INF/channel_abc gives "abc". The first match wins.
                if (name.startsWith("META-INF/channel_")) return name.substring("META-INF/channel_".length());
            }
        } catch (Exception e) {
            // An unreadable package counts as having no channel.
            return null;
        }
        return null;
    }
}
