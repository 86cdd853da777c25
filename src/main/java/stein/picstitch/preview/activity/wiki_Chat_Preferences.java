/*
 * Edits chat identity settings (a Facebook persona flag, a chat user name and a profile message),
 * sends them to the server, and closes once the save is confirmed. The save button and the back
 * key both run onClick. It checks the stored preferences, then posts them with saveChatSettings,
 * starts a Facebook login, or finishes at once. onDone reads the server's status byte for the save
 * request and, on success, copies the stored values into wikiApplication's static fields before
 * finishing. Facebook sign-in results arrive through onActivityResult, which opens a static reply
 * dialog that onDone later cancels.
 */
package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.DataInputStream;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.IntegerIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

public class wiki_Chat_Preferences extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, View.OnClickListener,
		HttpResultListener
{
	/**
	 * Set only when the server reports status 0 for a save; failed request states and status 9
	 * clear it.
	 */
	boolean finishPending = false;
	HttpRequestThread requestThread;
	Button saveButton;

	/**
	 * Static so that onDone, which runs for a later save, can cancel the reply dialog that
	 * onActivityResult opened; it holds only the most recent such dialog.
	 */
	public static AlertDialog dialog;

	/**
	 * Returns RESULT_OK with an empty extras bundle; every finish() in this class goes through
	 * here.
	 */
	private void setResultAndFinish()
	{
		Bundle bundle = new Bundle();
		Intent responseIntent = new Intent();
		responseIntent.putExtras(bundle);
		setResult(RESULT_OK, responseIntent);
		finish();
	}

	@Override
	protected void onActivityResult(final int pRequestCode,
			final int pResultCode, final Intent pIntent)
	{
		super.onActivityResult(pRequestCode, pResultCode, pIntent);
		switch (pRequestCode)
		{
			// Request code 5 is the only one handled; any other code gets nothing beyond the
			// superclass call.
			case 5:

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(StringIds.storeReplyMessage)
						.setCancelable(true)
						.setNegativeButton(
								StringIds.close,
								new PreferencesCancelListener(
										wiki_Chat_Preferences.this));
				// A cancelled result shows no dialog, but facebookSharer still gets the result below.
				if (pResultCode != RESULT_CANCELED)
				{
					wiki_Chat_Preferences.dialog = builder.create();
					wiki_Chat_Preferences.dialog.show();
				}

				wikiApplication.facebookSharer.onActivityResult(pRequestCode,
						pResultCode, pIntent);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features have to be requested before setContentView; FEATURE_PROGRESS is what the
		// setProgress calls in onProgress drive.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(IntegerIds.prefsXml);
		setContentView(AttrIds.chatPrefsLayout);

		// The createUserName extra defaults to false when the intent carries no extras.
		boolean createUserName = false;
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			createUserName = extras.getBoolean("createUserName");
		}

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Stays false when creating a user name, whatever is stored, so the name field below ends
		// up enabled and is opened.
		boolean useFacebookPersona = false;
		if (!createUserName)
		{
			useFacebookPersona = prefs.getBoolean("use_facebook_persona", true);
		}
		else
		{
			// If we're explicitly creating a user name then it means we're
			// creating a non-facebook user.
			((CheckBoxPreference) findPreference("use_facebook_persona"))
					.setChecked(false);
		}

		if (useFacebookPersona)
		{
			findPreference("chat_user_id").setEnabled(false);
		}
		else
		{
			findPreference("chat_user_id").setEnabled(true);
			if (createUserName)
			{
				// Open the user name preference.
				final PreferenceScreen preferenceScreen = getPreferenceScreen();
				if (preferenceScreen != null)
				{
					// Simulates a tap on the chat_user_id row so that preference opens straight
					// away.
					preferenceScreen.onItemClick(null, null, this.findPreference(
							"chat_user_id").getOrder() + 1, 0);
				}
			}
		}

		saveButton = (Button) findViewById(ResourceIds.saveButtonId);
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed (true is returned) and goes through the save checks, so the screen
		// closes only when setResultAndFinish runs; other keys keep the default handling.
		boolean result = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				onClick(saveButton);
				break;
			}
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return result;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Re-applies the name field's enabled state from the stored flag on every resume, with the
		// same default of true used in onClick.
		if (prefs.getBoolean("use_facebook_persona", true))
		{
			findPreference("chat_user_id").setEnabled(false);
		}
		else
		{
			findPreference("chat_user_id").setEnabled(true);
		}

		// The change listener is attached here rather than in onCreate, so it is set again on
		// every resume.
		findPreference("use_facebook_persona")
				.setOnPreferenceChangeListener(
						new ChatPreferenceChangeListener(
								wiki_Chat_Preferences.this));

		wikiApplication.analyticsTracker
				.trackPageView( this.getLocalClassName() );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Reacts only to the persona key, and enables the name field only when the persona
		// checkbox itself is disabled.
		if (key.equals("use_facebook_persona"))
		{
			if (!findPreference("use_facebook_persona").isEnabled())
			{
				findPreference("chat_user_id").setEnabled(true);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick( final View pView )
	{
		// A save that already succeeded finishes here, and the checks below do not run.
		if( finishPending )
		{
			setResultAndFinish();
			return;
		}

		if (pView == saveButton)
		{
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences( this );
			String userName = null;
			String profPicUrl = null;
			final boolean useFacebookPersona = prefs.getBoolean(
					"use_facebook_persona", true);
			// With the persona, the name is the Facebook display name, falling back to the
			// Facebook user name, and the picture URL is taken too; without a Facebook account
			// userName stays null.
			if (useFacebookPersona)
			{
				if( wikiApplication.facebookSharer.getAccount() != null )
				{
					final String displayName = wikiApplication.facebookSharer.getDisplayName();
					if( displayName != null )
					{
						userName = displayName;
					}
					else
					{
						userName = wikiApplication.facebookSharer.getUserName();
					}
					profPicUrl = 
							wikiApplication.facebookSharer.getPictureUrl();
					
				}
			}
			else
			{
				userName = prefs.getString("chat_user_id", null);
			}
			// A missing profile message becomes empty, so the split below never sees null.
			final String profMsg = prefs.getString("chat_prof_msg", "");

			boolean showMessage = false;
			String message = null;

			if (!showMessage)
			{
				// split drops trailing empty strings, so a\nb\nc\n counts 3 lines and passes while
				// a\nb\nc\nd counts 4 and is rejected.
				final String[] lineArray = profMsg.split("\\n");
				if (lineArray.length > 3)
				{
					message = getString( StringIds.profMsgTooManyLines);
					showMessage = true;
				}
			}

			// The checks run in order (line count, newline in the name, name over 20 characters)
			// and only the first failure's message is shown; a 21-character name fails the last
			// one.
			if (!showMessage && userName != null
					&& userName.indexOf("\n") != -1)
			{
				message = getString( StringIds.userNameHasNewline);
				showMessage = true;
			}

			if (!showMessage && userName != null && userName.length() > 20)
			{
				message = getString( StringIds.userNameTooLong);
				showMessage = true;
			}

			if (showMessage)
			{
				showMessage(message);
			}
			else if (userName != null)
			{
				// A name that passed the checks is posted, and the screen stays open until onDone
				// handles the reply.
				saveChatSettings(userName, profMsg, profPicUrl);
			}
			else if (useFacebookPersona)
			{
				// With the persona but no name, a login is started with a save task built from the
				// current values when there is no account. If an account exists but both its names
				// were null, the screen just closes.
				final PreferencesSaveTask saveTask = new PreferencesSaveTask(
						this, userName, profMsg, wiki_Chat_Preferences.this);
				if( wikiApplication.facebookSharer.getAccount() == null )
				{
					wikiApplication.facebookSharer.login(this, saveTask);
				}
				else
				{
					setResultAndFinish();
				}
			}
			else
			{
				// Without the persona and with no stored name, the values are set locally and
				// nothing is sent.
				wikiApplication.chatUserId = userName;
				wikiApplication.useFacebookPersona = useFacebookPersona;
				setResultAndFinish();
			}
		}
	}

	private void showMessage( final String pMessage )
	{
		// Validation messages cannot be cancelled, so the user must press OK, which is handled by
		// ChatPreferencesDismissListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(pMessage)
				.setCancelable(false)
				.setPositiveButton(StringIds.ok,
						new ChatPreferencesDismissListener(this) );
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public final void onText(String text)
	{
	}

	public final void saveChatSettings( final String pUserName,
			final String pProfileMsg, final String pProfPicURL )
	{
		// The name and message are trimmed here, after onClick's length and line checks have run
		// on the untrimmed text.
		String requestURL = "Command=Wiki2_SaveChatSettings&sid="
				+ wikiApplication.siteId + "&sn=" + wikiApplication.subscriberId
				+ "&l=" + wikiApplication.languageId + "&top="
				+ UrlUtils.encode(wikiApplication.mainTitle) + "&uid="
				+ UrlUtils.encode(pUserName.trim()) + "&pmsg="
				+ UrlUtils.encode(pProfileMsg.trim());
		// onClick only finds a picture URL for the Facebook persona, so upic is added only in that
		// case.
		if( pProfPicURL != null )
		{
			requestURL += "&upic=" + UrlUtils.encode( pProfPicURL.trim() );
		}

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Checks the stored flag and the account again at send time. When both hold, it adds fb=1
		// and a udis value holding the display name or, if that is null, the Facebook user name.
		if( prefs.getBoolean( "use_facebook_persona", true ) &&
				wikiApplication.facebookSharer.getAccount() != null )
		{
			// If we're using the facebook persona and we know who the
			// current user is.
			requestURL += "&fb=1";
			requestURL += "&udis=";
			if( wikiApplication.facebookSharer.getDisplayName() != null )
			{
				requestURL += UrlUtils.encode( wikiApplication.facebookSharer.getDisplayName() );
			}
			else
			{
				requestURL += UrlUtils.encode( wikiApplication.facebookSharer.getUserName() );
			}
		}
		
		// onDone and onProgress act only on requests whose getTimestamp() is 1L, the last argument
		// here.
		this.requestThread = HttpRequestThread.startRequest(
				wiki_Chat_Preferences.this,
				wiki_Chat_Preferences.this,
				wikiApplication.serverUrl, requestURL, true, false, 60000,
				1L);
	}

	@Override
	public final void onDone(HttpRequestThread pRequest)
	{
		final DataInputStream inputStream = pRequest.getStream();
		final int resultCode = pRequest.getRequestState();
		try
		{
			if (pRequest.getTimestamp() == 1L)
			{
				// A preferences save.
				switch (inputStream == null ? 2 : resultCode)
				{
					case 1:
					case 2:
					case 3:
					{
						finishPending = false;
						break;
					}
					case 4:
					{
						try
						{
							// The first reply byte is a status. Status 0 means saved, status 9 is
							// followed by a readUTF string shown in a dialog, and any other value
							// appears raw in a toast.
							byte status = inputStream.readByte();
							switch (status)
							{
								case 0:
								{
									finishPending = true;

									// On success the stored preferences, not the values sent,
									// become the app-wide chat identity; the name follows the same
									// display-name-then-user-name rule as onClick.
									final SharedPreferences prefs =
											PreferenceManager.getDefaultSharedPreferences(this);
									wikiApplication.useFacebookPersona =
											prefs.getBoolean("use_facebook_persona", true);
									wikiApplication.chatProfileMessage =
											prefs.getString( "chat_prof_msg" , null );

									if( wikiApplication.useFacebookPersona )
									{
										if( wikiApplication.facebookSharer.getAccount() != null )
										{
											if( wikiApplication.facebookSharer.getDisplayName() != null )
											{
												wikiApplication.chatUserId = wikiApplication.facebookSharer.getDisplayName();
											}
											else
											{
												wikiApplication.chatUserId = wikiApplication.facebookSharer.getUserName();
											}
										}
									}
									else
									{
										wikiApplication.chatUserId =
												prefs.getString( "chat_user_id" , null );
									}

									setResultAndFinish();
									break;
								}
								case 9:
								{
									finishPending = false;
									AlertDialog.Builder builder = new AlertDialog.Builder(
											this);
									builder.setMessage(
											inputStream.readUTF())
											.setCancelable(false)
											.setPositiveButton(
													StringIds.ok,
													new ChatPreferencesCancelListener(this) );
									AlertDialog alert = builder.create();
									alert.show();
									break;
								}
								default:
								{
									Toast.makeText(this,
											"Failed with status=" + status,
											Toast.LENGTH_LONG).show();
									break;
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
					}
					default:
						break;
				}
				try
				{
					// Closes the sign-in reply dialog from onActivityResult whatever the save
					// outcome was.
					if (dialog != null)
					{
						dialog.cancel();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Only status 0 leaves finishPending set, so a successful save reaches setResultAndFinish
		// here as well as in the status-0 branch.
		if( finishPending )
		{
			setResultAndFinish();
		}
	}

	@Override
	public final void onProgress(HttpRequestThread pRequest, int pProgressPC)
	{
		// Only the save request (tag 1L) drives the window progress bar. The value is scaled by
		// 100, so 50 percent becomes 5000 of the 10000 range.
		if (pRequest.getTimestamp() == 1L)
		{
			setProgress(100 * pProgressPC);
		}
	}
}
