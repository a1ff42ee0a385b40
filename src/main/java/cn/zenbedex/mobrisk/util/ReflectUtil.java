/*
 * Methods are looked up by name and argument count only, over the public ones getMethods returns,
 * inherited ones included; argument types are not compared.
 */
package cn.zenbedex.mobrisk.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls outside code by name; every failure comes out as an unchecked exception. */
public class ReflectUtil {
    public static Object invokeMethod(Class<?> clazz, Object target, String name, Object... args) {
        // The first match is taken, and getMethods has no set order, so overloads with equal
        // counts may not resolve the same way each time.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception thrown by the called method, so the caller sees that
                    // method's own cause.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalStateException("no method " + name + " with " + args.length + " arguments in " + clazz.getName());
    }

    public static Object invokeByClassName(String className, Object target, String name, Object... args) {
        try {
            return invokeMethod(Class.forName(className), target, name, args);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
