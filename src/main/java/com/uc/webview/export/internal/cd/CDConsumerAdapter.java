package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.ReflectUtil;

import java.util.ArrayList;

/**
 * Calls a config consumer object by method name through ReflectUtil. A null target or any
 * reflective failure yields null instead of an exception.
 */
public final class CDConsumerAdapter {

    private Object cdObject;

    private CDConsumerAdapter(Object obj) {
        this.cdObject = obj;
    }

    public static CDConsumerAdapter wrap(Object obj) {
        // null in gives null out, so callers must null-check the adapter itself.
        return obj == null ? null : new CDConsumerAdapter(obj);
    }

    public final Object getCdObject() {
        return this.cdObject;
    }

    public final String getValue(String str) {
        String str2;

        str2 = null;
        if (this.cdObject == null) {
            str2 = null;
            return str2;
        } else {
            try {
                // A non-String return makes the cast throw ClassCastException, which is caught
                // here and yields null.
                str2 = (String) ReflectUtil.invoke(this.cdObject, "getValue", new Class[]{String.class}, new Object[]{str});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getValue cd exception :" + e);
            }
        }
        return str2;
    }

    public final String getValueOf(Object obj, String str) {
        String str2;

        str2 = null;
        if (this.cdObject == null) {
            str2 = null;
            return str2;
        } else {
            try {
                // Reaches the same remote name "getValue" as getValue(String), chosen by the
                // (Object, String) signature.
                str2 = (String) ReflectUtil.invoke(this.cdObject, "getValue", new Class[]{Object.class, String.class}, new Object[]{obj, str});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getValue cd exception :" + e);
            }
        }
        return str2;
    }

    public final ArrayList<String> getArray(Object obj, String str) {
        ArrayList<String> searchable;

        searchable = null;
        if (this.cdObject == null) {
            searchable = null;
            return searchable;
        } else {
            try {
                // Unchecked cast; the element types are not verified here.
                searchable = (ArrayList) ReflectUtil.invoke(this.cdObject, "getArray", new Class[]{Object.class, String.class}, new Object[]{obj, str});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getArray cd exception :" + e);
            }
        }
        return searchable;
    }

    public final Object getObject(String str) {
        Object obj;

        obj = null;
        if (this.cdObject != null) {
            try {
                obj = ReflectUtil.invoke(this.cdObject, "getObject", new Class[]{String.class}, new Object[]{str});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObject cd exception :" + e);
            }
        }
        return obj;
    }

    public final Object getObjectIn(Object obj, String str) {
        Object obj2;

        obj2 = null;
        if (this.cdObject != null) {
            try {
                // Overload of the remote getObject, chosen by the (Object, String) signature.
                obj2 = ReflectUtil.invoke(this.cdObject, "getObject", new Class[]{Object.class, String.class}, new Object[]{obj, str});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObject cd exception :" + e);
            }
        }
        return obj2;
    }

    public final ArrayList<Object> getObjectsByKeyValue(String str, String str2) {
        ArrayList<Object> searchable;

        searchable = null;
        if (this.cdObject == null) {
            searchable = null;
            return searchable;
        } else {
            try {
                // The remote method is named getObjectsIncludeKeyValue, not getObjectsByKeyValue.
                searchable = (ArrayList) ReflectUtil.invoke(this.cdObject, "getObjectsIncludeKeyValue", new Class[]{String.class, String.class}, new Object[]{str, str2});
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "getObjectsIncludeKeyValue cd exception :" + e);
            }
        }
        return searchable;
    }

    @Override
    public final String toString() {
        String str2;

        str2 = null;
        if (this.cdObject == null) {
            str2 = null;
            return str2;
        } else {
            try {
                str2 = (String) ReflectUtil.invoke(this.cdObject, "toString", new Class[0], new Object[0]);
                return str2;
            } catch (Exception e) {
                Logger.log("CDConsumerAdapter", "toString cd exception :" + e);
            }
        }
        return str2;
    }
}
