package cn.zenbedex.mobrisk.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import cn.zenbedex.mobrisk.EventListener;

/** Hands the string of each call from the outside SDK to the EventListener. */
public class CallbackInvocationHandler implements InvocationHandler {
    private final EventListener listener;

    public CallbackInvocationHandler(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Calls with no arguments are dropped. Only the first argument goes on, and a null goes on
        // as "null".
        if (args != null && args.length > 0) {
            listener.onEvent(String.valueOf(args[0]));
        }
        return null;
    }
}
