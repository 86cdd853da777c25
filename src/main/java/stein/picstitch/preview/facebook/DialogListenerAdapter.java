/*
 * Base dialog listener that ignores cancels and prints the stack trace of API and dialog errors,
 * so subclasses need only supply onComplete.
 */
package stein.picstitch.preview.facebook;

import com.social.facebook.ApiError;
import com.social.facebook.DialogError;

public abstract class DialogListenerAdapter
	implements com.social.facebook.DialogListener
{

	public DialogListenerAdapter()
	{
	}

	@Override
	public void onCancel()
	{
	}

	@Override
	public void onFacebookError(ApiError fbError)
	{
		fbError.printStackTrace();
	}

	/**
	 * Final, so subclasses cannot change how dialog errors are handled.
	 */
	@Override
	public final void onError(DialogError dialogError)
	{
		dialogError.printStackTrace();
	}
}
