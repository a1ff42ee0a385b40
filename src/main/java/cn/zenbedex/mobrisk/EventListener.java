/*
 * Single-method callback that receives event strings, passed to MobRiskSdk.registerListener or
 * stored in Config.
 */
package cn.zenbedex.mobrisk;

public interface EventListener {
    void onEvent(String event);
}
