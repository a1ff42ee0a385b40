/*
 * Receives the outcome of MobRiskSdk.start: a start notice, a failure code and message, or a
 * token.
 */
package cn.zenbedex.mobrisk;

public interface ResultCallback {
    void onStart();
    void onFailed(int failedReason, String failedMsg);
    void onSuccess(String token);
}
