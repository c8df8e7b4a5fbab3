/*
 * Passes an activity result, with its request code, result code and intent, straight on to the
 * native nativeOnActivityResult method.
 */
package com.quaneno.gamecenter;

import android.app.Activity;
import android.content.Intent;

public class GameCenter {
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    nativeOnActivityResult(activity, requestCode, resultCode, data);
  }

  private native static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
