package cn.zenbedex.mobrisk.core;

public class NoopReporter {
    public static void handleReport(cn.zenbedex.mobrisk.Config params) {
    }
}
