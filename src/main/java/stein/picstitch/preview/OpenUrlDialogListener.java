package stein.picstitch.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The intent action is taken from the stored dialogAction and the URI from the stored
        // dialogActionUri. Both must be present, and the action must be non-empty.
        if (wikiApplication.dialogAction != null && !wikiApplication.dialogAction.equals("") && wikiApplication.dialogActionUri != null) {
            Uri uri     = Uri.parse(wikiApplication.dialogActionUri);
            Intent intent = new Intent(wikiApplication.dialogAction, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started from the application object, so it needs the new-task flag
            // set above.
            wikiApplication.instance.startActivity(intent);
        }
        // The dialog activity is finished and the state cleared even when no intent was launched.
        wikiApplication.dialogActivity.finish();
        wikiApplication.clearDialogState();
    }
}
