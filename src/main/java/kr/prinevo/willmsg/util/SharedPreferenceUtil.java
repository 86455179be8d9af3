/*
 * Reads and writes single values in the app's private preferences file; each setter commits
 * synchronously, so the value is stored before the call returns, and each getter returns the
 * caller's default when the key is absent.
 */
package kr.prinevo.willmsg.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 앱 설정값("setting")을 읽고 쓰는 클래스. 값은 바로 저장(commit)한다.
 **/
public class SharedPreferenceUtil {

    private static final String PREF_NAME = "setting";

    /**
     * Looked up on every call, so any Context of the app works and no preferences object is kept
     * in a field.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getSharedString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public void setSharedString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public boolean getSharedBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public void setSharedBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
