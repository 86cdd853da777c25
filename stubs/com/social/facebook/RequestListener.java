// Stand-in for the social sign-in SDK's RequestListener: the callbacks of an API request.
package com.social.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e, Object state);

    void onFileNotFoundException(FileNotFoundException e, Object state);

    void onMalformedURLException(MalformedURLException e, Object state);

    void onFacebookError(ApiError e, Object state);
}
