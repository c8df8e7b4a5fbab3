package com.quaneno.age;

import android.app.Activity;

/**
 * The activity that the game's activities extend; BaseActivity uses only Activity's own members.
 */
public abstract class AgeActivity extends Activity {
}
