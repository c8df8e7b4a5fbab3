package com.quaneno.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Share helper. Every activity result reaches it; nothing starts a share yet, so no result is its
 * own.
 */
public class Share {

    private Activity mActivity;
    private String mPackageName;
    private boolean mEnableLog;

    public Share(Activity activity, String packageName, boolean enableLog) {
        mActivity = activity;
        mPackageName = packageName;
        mEnableLog = enableLog;
    }

    /**
     * Ignores every result, whatever its request code, because nothing here starts an activity for
     * a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
