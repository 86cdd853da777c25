/*
 * Shows a chat user's profile in a popup, taking the name, profile message and picture URL from
 * the intent extras and showing the message quoted in italics. The ignore button's label reflects
 * whether IgnoreStore holds an entry for the name. Tapping the button asks for confirmation, and
 * IgnoreToggleListener handles the yes answer. The picture is fetched once from onResume; onDone
 * decodes the reply into profileBitmap and swaps it in through showProfileImage, and failed
 * requests show a placeholder.
 */
package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.db.IgnoreStore;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.wikiApplication;

public class wiki_Chat_ProfilePopup extends _wiki_BonfireActivity implements
		View.OnClickListener, HttpResultListener
{
	ImageView profileImage;
	Button ignoreButton;
	Button closeButton;
	Bitmap profileBitmap;
	TextView nameView;
	String userName;
	String profileMessage;
	TextView messageView;
	/**
	 * Set before the first picture request, so later onResume calls, including the one from
	 * showProfileImage, do not fetch again.
	 */
	boolean picRequested;
	String picUrl;

	/**
	 * Static helper that returns RESULT_OK with empty extras and closes the given popup.
	 */
	static void closePopup(wiki_Chat_ProfilePopup pPopup)
	{
		Bundle bundle = new Bundle();
		Intent responseIntent = new Intent();
		responseIntent.putExtras(bundle);
		pPopup.setResult(RESULT_OK, responseIntent);
		pPopup.finish();
	}

	@Override
	public final int getAdSlot()
	{
		return 0;
	}

	@Override
	final View[] getViewsToRecycle()
	{
		return new View[]
		{ ignoreButton, closeButton };
	}

	@Override
	final boolean needsRefresh()
	{
		return true;
	}

	@Override
	final boolean shouldShowAds()
	{
		return false;
	}

	@Override
	final String getScreenTitle()
	{
		return null;
	}
	
	@Override
	final public void onText(String pText)
	{
	}

	@Override
	public void onClick(View pView)
	{
		if (pView == ignoreButton)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String ignoreText = null;
			// The current label decides the direction: if it reads the ignore text, the name is
			// not yet ignored and the ignore confirmation is used, otherwise the unignore one.
			if (ignoreButton.getText().toString()
					.equals(getString(StringIds.ignore)))
			{
				ignoreText = getString(StringIds.ignoreConfirm);
			}
			else
			{
				ignoreText = getString(StringIds.unignoreConfirm);
			}
			// "xxx" in the confirm text is the placeholder for the shown name, taken literally (a
			// name may hold "$" or "\").
			ignoreText = ignoreText.replace("xxx", nameView.getText()
					.toString());
			builder.setMessage(ignoreText)
					.setCancelable(false)
					.setPositiveButton(StringIds.yes,
							new IgnoreToggleListener(this))
					.setNegativeButton(StringIds.no,
							new ProfilePopupDismissListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (pView == closeButton)
		{
			// Close finishes without setting a result, unlike closePopup.
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			default:
				break;
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AttrIds.profilePopupLayout);

		nameView = (TextView) findViewById(ResourceIds.nameViewId);
		messageView = (TextView) findViewById(ResourceIds.messageViewId);
		profileImage = (ImageView) findViewById(ResourceIds.imageViewId);
		Resources res = getResources();
		// The default avatar is wrapped in a one-layer LayerDrawable, the same shape
		// showProfileImage installs later.
		Drawable[] layers = new Drawable[1];
		layers[0] = res.getDrawable(DrawableIds.defaultAvatar);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		profileImage.setImageDrawable(layerDrawable);

		ignoreButton = (Button) findViewById(ResourceIds.ignoreButtonId);
		if (ignoreButton != null)
		{
			ignoreButton.setOnClickListener(this);
		}

		closeButton = (Button) findViewById(ResourceIds.closeButtonId);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(this);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			userName = extras.getString("Username");
			profileMessage = extras.getString("ProfMsg");
			picUrl = extras.getString("ProfPicURL");
		}

		if (userName != null)
		{
			nameView.setText(userName);
			nameView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		String message = "";
		// An absent or empty profile message is replaced by the noProfileMessage string, so the
		// view always shows quoted text.
		if ((profileMessage != null) && (profileMessage.length() > 0))
		{
			message += "\"" + profileMessage + "\"";
		}
		else
		{
			message += "\"" + getString(StringIds.noProfileMessage) + "\"";
		}
		messageView.setText(message);
		messageView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

		// A non-null entry for the name means it is ignored, so the button offers unignore;
		// onClick later compares against the label set here.
		Object ignore = IgnoreStore.getIgnoreItem(userName);
		if (ignore != null)
		{
			ignoreButton.setText(StringIds.unignore);
		}
		else
		{
			ignoreButton.setText(StringIds.ignore);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A null picture URL leaves the default avatar in place; the request itself is sent with
		// an empty request string.
		if (picUrl != null && !picRequested)
		{
			picRequested = true;

			String requestString = "";
			HttpRequestThread.startRequest(this, this, picUrl, requestString,
					false, true, 30000, 1L);
		}
	}

	/**
	 * true installs the placeholder drawable and false wraps profileBitmap. The trailing onResume
	 * re-runs the resume steps without a new fetch, since picRequested is already set.
	 */
	private void showProfileImage(boolean defaultImage)
	{
		Drawable[] layers = new Drawable[1];
		Resources res = getResources();
		if (defaultImage)
		{
			layers[0] = res.getDrawable(DrawableIds.placeholderImage);
		}
		else
		{
			layers[0] = new BitmapDrawable(res, profileBitmap);
		}
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		profileImage.setImageDrawable(layerDrawable);

		onResume();
	}

	@Override
	public final void onDone(HttpRequestThread pRequest)
	{
		final DataInputStream inputStream = pRequest.getStream();
		final int resultCode = pRequest.getRequestState();
		long timeStamp = pRequest.getTimestamp();
		try
		{
			// Any non-zero tag is handled as a picture reply; the request from onResume is tagged
			// 1L.
			if (timeStamp != 0L)
			{
				timeStamp = pRequest.getTimestamp();
				int imageSize = 0;

				// A null stream counts as state 2, so together with states 1 and 3 it shows the
				// placeholder; state 4 carries the picture bytes.
				switch (inputStream == null ? 2 : resultCode)
				{

					case 1:
					case 2:
					case 3:
					{
						showProfileImage(true);
						break;
					}
					case 4:
					{
						byte[] returnedData = pRequest.getData();
						imageSize = pRequest.getContentLength();
						if (returnedData == null)
						{
							profileBitmap = null;
							Log.w("fanapp",
									"ChatMsgListAdapter.onHTTPRequestDone: msg name "
											+ userName + " of size "
											+ imageSize + " had null imageData.");
						}
						else
						{
							// Only sizes from 5 to 80000 bytes are decoded. A content length of 3
							// or 90000, for example, is logged and dropped, leaving the current
							// avatar unchanged. The decode uses the content length, not the
							// array's length.
							if ((imageSize > 80000) || (imageSize < 5))
							{
								profileBitmap = null;
								Log.w("fanapp",
										"ChatMsgListAdapter.onHTTPRequestDone: profile "
												+ userName + " of size "
												+ imageSize
												+ " is odd. Ignoring.");
							}
							else
							{
								try
								{
									// Catching Throwable also covers errors such as
									// OutOfMemoryError from the decode, which leave profileBitmap
									// null.
									profileBitmap = BitmapFactory
											.decodeByteArray(returnedData, 0,
													imageSize,
													wikiApplication.bitmapOptions);
								}
								catch (Throwable t)
								{
									profileBitmap = null;
									Log.e("fanapp", "Image " + timeStamp
											+ " threw " + t);
								}
								showProfileImage(false);
							}
						}
						break;
					}
					default:
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onProgress(HttpRequestThread pRequest, int pProgressPC)
	{
		// Only requests tagged 0L move the progress bar, scaled by 100 so that 40 percent becomes
		// 4000.
		if (pRequest.getTimestamp() == 0L)
		{
			setProgress(100 * pProgressPC);
		}
	}
}
