/*
 * Stand-in for the hybrid web container's callback context: hands a plugin's success or error
 * answer back to the page that made the call.
 */
package android.taobao.windvane.jsbridge;

import android.webkit.ValueCallback;

public class WVCallBackContext {

    private final ValueCallback<String> page;

    public WVCallBackContext(ValueCallback<String> page) {
        this.page = page;
    }

    public void success(WVResult result) {
        page.onReceiveValue(result.toJson("success"));
    }

    public void error() {
        page.onReceiveValue(new WVResult().toJson("error"));
    }

    public void error(String message) {
        WVResult result = new WVResult();
        result.addData("msg", message);
        page.onReceiveValue(result.toJson("error"));
    }
}
