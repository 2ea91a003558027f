/*
 * Thin wrapper over a caller-supplied SharedPreferences. It writes maps as string entries with a
 * synchronous commit, reads strings with an empty default, and can wipe the whole file.
 */
package fenlavo.stormcancerdoctor.util;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写工具, 值都按字符串保存
 */
public class SharedPreferencesUtils {

    private SharedPreferences preferences;

    public SharedPreferencesUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void savePreferences(Map<Object, Object> map) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Keys and values are turned into strings, so an Integer 3 is stored as "3". A null
            // value goes to putString as null, which the platform treats as removing that key.
            editor.putString(String.valueOf(entry.getKey()), value == null ? null : value.toString());
        }
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    /**
     * 没有该键时返回 ""
     */
    public String getPreferencesStringByKey(String key) {
        return preferences.getString(key, "");
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * 退出登录: 清空保存的账号信息
     */
    public void clearAccount() {
        // Removes every key in this preferences file, not only the account-related ones.
        preferences.edit().clear().commit();
    }
}
