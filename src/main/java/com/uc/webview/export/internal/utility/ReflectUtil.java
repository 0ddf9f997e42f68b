package com.uc.webview.export.internal.utility;

import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * Calls the public method name(types) on target; a Class target means a static call on that
     * class. What the method throws comes out wrapped in an InvocationTargetException.
     */
    public static Object invoke(Object target, String name, Class[] types, Object[] args) throws Exception {
        boolean isStatic = target instanceof Class;
        Class<?> type = isStatic ? (Class<?>) target : target.getClass();
        Method method = type.getMethod(name, types);
        return method.invoke(isStatic ? null : target, args);
    }
}
