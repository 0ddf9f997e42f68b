/*
 * Stand-in for the hybrid web container's answer object: the data a plugin hands back to the page.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {

    private final JSONObject data = new JSONObject();

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The JSON the page receives: the data added, plus "ret" ("success" or "error"). */
    String toJson(String ret) {
        addData("ret", ret);
        return data.toString();
    }
}
