// Stands in for the GDT ad SDK: multi-process switch (no ad service behind the stand-in).
package com.qq.e.ads.cfg;

public class MultiProcessFlag {

    public static void setMultiProcess(boolean multiProcess) {
    }
}
