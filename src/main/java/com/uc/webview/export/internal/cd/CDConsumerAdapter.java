/*
 * Wraps an opaque configuration object and reads from it only through reflective calls by method
 * name, so callers need no compile-time type for it. Each accessor forwards its key to the wrapped
 * object's getValue, getArray, getObject or getObjectsIncludeKeyValue and casts the result. The
 * two-argument forms also forward a node obtained earlier from this adapter. Any Exception raised
 * by the call or the cast is logged and turned into a null result, so null means either absent or
 * failed.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.ReflectUtil;

import java.util.ArrayList;

public final class CDConsumerAdapter {

    private Object cdObject;

    private CDConsumerAdapter(Object obj) {
        this.cdObject = obj;
    }

    /**
     * A null object yields no adapter at all rather than an adapter with nothing inside.
     */
    public static CDConsumerAdapter wrap(Object obj) {
        return obj == null ? null : new CDConsumerAdapter(obj);
    }

    public final Object getCdObject() {
        return this.cdObject;
    }

    public final String getValue(String key) {
        String value = null;
        if (this.cdObject == null) {
            return null;
        } else {
            try {
                value = (String) ReflectUtil.invoke(this.cdObject, "getValue", new Class[]{String.class}, new Object[]{key});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getValue cd exception :" + e);
            }
        }
        return value;
    }

    /**
     * Reads a key inside a nested node, such as an element from getObjectsByKeyValue or a result
     * of getObjectIn, by choosing the getValue overload that takes Object and String.
     */
    public final String getValueOf(Object object, String key) {
        String value = null;
        if (this.cdObject == null) {
            return null;
        } else {
            try {
                value = (String) ReflectUtil.invoke(this.cdObject, "getValue", new Class[]{Object.class, String.class}, new Object[]{object, key});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getValue cd exception :" + e);
            }
        }
        return value;
    }

    public final ArrayList<String> getArray(Object object, String key) {
        ArrayList<String> array = null;
        if (this.cdObject == null) {
            return null;
        } else {
            try {
                array = (ArrayList) ReflectUtil.invoke(this.cdObject, "getArray", new Class[]{Object.class, String.class}, new Object[]{object, key});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getArray cd exception :" + e);
            }
        }
        return array;
    }

    public final Object getObject(String key) {
        Object value = null;
        if (this.cdObject != null) {
            try {
                value = ReflectUtil.invoke(this.cdObject, "getObject", new Class[]{String.class}, new Object[]{key});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObject cd exception :" + e);
            }
        }
        return value;
    }

    /**
     * Like getObject, but scoped to the given node; the Object, String parameter list selects that
     * overload.
     */
    public final Object getObjectIn(Object object, String key) {
        Object value = null;
        if (this.cdObject != null) {
            try {
                value = ReflectUtil.invoke(this.cdObject, "getObject", new Class[]{Object.class, String.class}, new Object[]{object, key});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObject cd exception :" + e);
            }
        }
        return value;
    }

    /**
     * Returns the wrapped object's entries whose key equals value, e.g. res_type and javascript;
     * on failure the result is null, not an empty list.
     */
    public final ArrayList<Object> getObjectsByKeyValue(String key, String value) {
        ArrayList<Object> objects = null;
        if (this.cdObject == null) {
            return null;
        } else {
            try {
                objects = (ArrayList) ReflectUtil.invoke(this.cdObject, "getObjectsIncludeKeyValue", new Class[]{String.class, String.class}, new Object[]{key, value});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObjectsIncludeKeyValue cd exception :" + e);
            }
        }
        return objects;
    }

    /**
     * Delegates to the wrapped object's own toString, so the result is null rather than a
     * description when nothing is wrapped or the call fails.
     */
    @Override
    public final String toString() {
        String text = null;
        if (this.cdObject == null) {
            return null;
        } else {
            try {
                text = (String) ReflectUtil.invoke(this.cdObject, "toString", new Class[0], new Object[0]);
                return text;
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "toString cd exception :" + e);
            }
        }
        return text;
    }
}
