// Stand-in for the social sign-in SDK's DialogError (a dialog that failed to load).
package com.social.facebook;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
