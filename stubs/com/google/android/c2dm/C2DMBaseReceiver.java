// Stand-in for the C2DM push library's C2DMBaseReceiver: the IntentService the app's C2DMReceiver
// extends. It hands each intent it is started with to the app's callbacks; it registers with no
// server and touches no network. (The app's obfuscated callback names are kept: rikiryao() is the
// registration callback, rikiryao(String) the error callback.)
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

    /** Registration succeeded (extra registration_id). */
    public void rikiryao() {
    }

    /** Registration failed (extra error). */
    public void rikiryao(String errorId) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                rikiryao(error);
            } else if (intent.getStringExtra("registration_id") != null) {
                rikiryao();
            }
        }
    }
}
