// Stand-in for the C2DM push library's C2DMBaseReceiver: the IntentService the app's C2DMReceiver
// extends. It hands each push message it is started with to the app; it registers with no server
// and touches no network.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    /** A push message arrived (action com.google.android.c2dm.intent.RECEIVE). */
    protected abstract void onMessage(Context context, Intent intent);

    public void onRegistered() {
    }

    public void onError(String errorId) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unlike the library, this ignores registration intents.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
