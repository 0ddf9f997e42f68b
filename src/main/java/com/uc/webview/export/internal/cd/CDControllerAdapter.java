/*
 * Holds one controller object, created by calling the static initInstance of a class looked up by
 * name. It forwards parse, file parse, encryption, recovery and persistence requests to that
 * controller by method name. The controller is stored statically, so the static forwarders work
 * only after getInstance has run once and the lookup has succeeded. Until then each forwarder is a
 * silent no-op that returns null where it returns anything. Exceptions from the reflective calls
 * are logged, not thrown.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.ReflectUtil;

public final class CDControllerAdapter {
	//包装类
    private static Object controller;//包装对象
    private static CDControllerAdapter instance;
    private CDControllerAdapter()  {
    	initController();
    }
    
    /**
     * Creates the singleton on first use, which triggers the controller lookup. A failed lookup is
     * not retried by later calls, because instance is already set and initController runs only
     * from the constructor.
     */
    public static CDControllerAdapter getInstance() {
    	if (instance == null) {
    		instance = new CDControllerAdapter();
    	}
		return instance;
    }
    
    /**
     * Unlike getInstance, this never creates anything; it throws IllegalStateException until
     * getInstance has run.
     */
    public static CDControllerAdapter requireInstance() {
    	if (instance == null) {
    		throw new IllegalStateException("Not initialize the instance yet, call initInstance first.");
    	}
    	return instance;
    }
    
    /**
     * Reports whether the controller lookup succeeded, which can be false even after getInstance
     * has returned.
     */
    public static boolean isInitialized() {
    	return controller != null;
    }
    
    private synchronized void initController() {
    	if (controller == null) {
    		try {
    			controller = ReflectUtil.invoke(Class.forName("com.uc.webview.export.cd.CDController"), "initInstance", new Class[0], new Object[0]);
    		} catch (Exception e) {
    			Logger.log("CDControllerAdapter", "initCDControllerInstance cd exception :" + e);
    		}
    	}
    }

	public static Object parse(String type, String data) {
		Object result = null;
		if(controller != null) {
			try {
				result = ReflectUtil.invoke(controller, "parse", new Class[]{String.class, String.class}, new Object[]{type, data});
			} catch (Exception e) {
				Logger.log("CDControllerAdapter", "parse cd exception :" + e);
			}
		}
		return result;
	}

	public static Object parseFromFile(String localConfigPath) {
		Object result = null;
		if(controller != null) {
			try {
				result = ReflectUtil.invoke(controller, "parseFromFile", new Class[]{String.class}, new Object[]{localConfigPath});
			} catch (Exception e) {
				Logger.log("CDControllerAdapter", "parseFromFile cd exception :" + e);
			}
		}
		return result;
	}
    
	public static void encryptData(Object model) {
		if(controller != null) {
			try {
				ReflectUtil.invoke(controller, "dataEncrypt", new Class[]{Object.class}, new Object[]{model});
			} catch (Exception e) {
				Logger.log("CDControllerAdapter", "dataEncrypt cd exception :" + e);
			}
		}
	}

	public static void recoverOldResData(Object model) {
		if(controller != null) {
			try {
				ReflectUtil.invoke(controller, "recoveryUseOldResData", new Class[]{Object.class}, new Object[]{model});
			} catch (Exception e) {
				Logger.log("CDControllerAdapter", "recoveryUseOldResData cd exception :" + e);
			}
		}
	}

	public static void persistData(String data, Object model) {
		if(controller != null) {
			try {
				ReflectUtil.invoke(controller, "dataPersistence", new Class[]{String.class, Object.class}, new Object[]{data, model});
			} catch (Exception e) {
				Logger.log("CDControllerAdapter", "dataPersistence cd exception :" + e);
			}
		}
	}
}
