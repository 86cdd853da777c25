/*
 * Base request listener whose four failure callbacks each log the exception message under the tag
 * "Facebook" and then print the stack trace. Subclasses such as UserRequestListener call these
 * through super before doing their own cleanup.
 */
package stein.picstitch.preview.facebook;

import android.util.Log;

import com.social.facebook.ApiError;
import com.social.facebook.RequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

// Logs every request failure; subclasses supply onComplete
public abstract class RequestErrorAdapter
	implements RequestListener
{

	public RequestErrorAdapter()
	{
	}

	@Override
	public void onFacebookError(ApiError fbError, Object obj)
	{
		// String.valueOf turns a null message into the text "null" rather than passing null to
		// Log.e; the state object is ignored.
		Log.e("Facebook", String.valueOf(fbError.getMessage()));
		fbError.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException fileNotFoundException, Object obj)
	{
		Log.e("Facebook", String.valueOf(fileNotFoundException.getMessage()));
		fileNotFoundException.printStackTrace();
	}

	@Override
	public void onIOException(IOException ioe, Object obj)
	{
		Log.e("Facebook", String.valueOf(ioe.getMessage()));
		ioe.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException malformedURLException, Object obj)
	{
		Log.e("Facebook", String.valueOf(malformedURLException.getMessage()));
		malformedURLException.printStackTrace();
	}
}
