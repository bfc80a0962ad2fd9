/*
 * Holds installer settings read from a JSON object, whose file name is given by JSON_NAME; the
 * constructor uses opt getters, so missing keys give 0 or empty strings instead of throwing, and
 * the three flags are left false.
 */
package lorreno.app.install.bean;

import org.json.JSONObject;

public class ConfigBean {

    public static final String JSON_NAME = "config.json";

    public int adapter_version;
    public String qq;
    public String version_code;
    public long totalSize;
    public String gameName;
    public String apk;
    public String data;

    public boolean storage_flag;
    public boolean write_flag;
    public boolean adapter_flag;

    public ConfigBean(JSONObject json) {

        adapter_version = json.optInt("adapter_version");
        qq = json.optString("qq");
        version_code = json.optString("version_code");
        totalSize = json.optLong("totalSize");
        gameName = json.optString("gameName");
        apk = json.optString("apk");
        data = json.optString("data");
    }
}
