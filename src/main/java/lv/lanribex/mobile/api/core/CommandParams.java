/*
 * Holds request parameters as string entries in a Bundle. build() returns that Bundle itself, not
 * a copy, so later putString calls still change it. Subclasses that keep their own Bundle and
 * override build() bypass this one.
 */
package lv.lanribex.mobile.api.core;

import android.os.Bundle;

public abstract class CommandParams {
    private static final String LANGUAGE = "language";
    private static final String SESSION_ID = "session_id";
    /**
     * One shared instance: anything put into it is seen by every caller that builds EMPTY.
     */
    public static final CommandParams EMPTY = new EmptyCommandParams();
    private final Bundle mBundle;

    public CommandParams() {
        mBundle = new Bundle();
    }

    public CommandParams(String sessionId) {
        this();
        putString(SESSION_ID, sessionId);
    }

    public CommandParams(CommandParams params) {
        this();
        for (String key : params.mBundle.keySet())
            mBundle.putString(key, params.mBundle.getString(key));
    }

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    public void setLanguage(String language) {
        putString(LANGUAGE, language);
    }

    /**
     * An existing entry with the same key is overwritten by the given Bundle's value.
     */
    public void setParams(Bundle params) {
        for (String key : params.keySet()) {
            putString(key, params.getString(key));
        }
    }

    public Bundle build() {
        return mBundle;
    }

    static final class EmptyCommandParams extends CommandParams {
    }
}
