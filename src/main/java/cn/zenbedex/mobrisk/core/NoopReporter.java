/*
 * Accepts a Config for reporting and ignores it; calling it has no effect.
 */
package cn.zenbedex.mobrisk.core;

import cn.zenbedex.mobrisk.Config;

public class NoopReporter {
    public static void handleReport(Config params) {
    }
}
