// Stands in for RePlugin: plug-in framework settings (the stand-in hosts no plug-ins).
package com.qihoo360.replugin;

public class RePluginConfig {

    public RePluginConfig setVerifySign(boolean verify) {
        return this;
    }

    public RePluginConfig setMoveFileWhenInstalling(boolean move) {
        return this;
    }
}
