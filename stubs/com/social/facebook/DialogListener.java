// Stand-in for the social sign-in SDK's DialogListener: the callbacks of a sign-in or post dialog.
package com.social.facebook;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(ApiError e);

    void onError(DialogError e);

    void onCancel();
}
