/*
 * Acts as the handler of a dynamic proxy, so every call on the proxy arrives in invoke and is
 * matched by method name alone.
 */
package cn.zenbedex.mobrisk.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import cn.zenbedex.mobrisk.ResultCallback;

/** Turns the outside SDK's onReady, onFailed and onSuccess into the caller's ResultCallback. */
public class CallbackHandler implements InvocationHandler {
    private final ResultCallback callback;

    public CallbackHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "onReady":
                callback.onStart();
                break;
            case "onFailed":
                // Expects the code as a boxed Integer first and the message second.
                callback.onFailed((Integer) args[0], (String) args[1]);
                break;
            case "onSuccess":
                callback.onSuccess((String) args[0]);
                break;
            default:
                break;
        }
        // Every branch returns null, which fits the void callback methods.
        return null;
    }
}
