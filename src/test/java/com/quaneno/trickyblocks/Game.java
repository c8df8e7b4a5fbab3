package com.quaneno.trickyblocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as the host does, with its log on stdout. */
public final class Game {

    /**
     * Starts it as a launcher would, with ACTION_MAIN.
     */
    public static ActivityController<GameActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static ActivityController<GameActivity> start(Intent intent) {
        // Log lines go to stdout as well as being kept for log(tag).
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric binds any service and never answers, so the Facebook SDK's advertising-id
        // lookup would wait forever: this device has no such service.
        shadowOf(application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // setup() runs create, start and resume, and makes the activity visible, so callers get it
        // ready.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    /** The messages logged so far under this tag, oldest first. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
