package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.PreviewItem;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.videolist.ChatMsgListAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Chat room tab of white-label builds: lists the messages of the tab's topic. A tap on a message
 * shows its sender's profile; the action button sets up the chat identity.
 */
public class wiki_Chat extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener {
	ChatMsgListAdapter adapter;
	/**
	 * The last request started: the message list (tag 1) or the settings save of
	 * SaveChatSettingsTask (tag 4).
	 */
	HttpRequestThread request;
	/**
	 * The chat topic, from the tab's hardCodedData; sent as top= with every chat command.
	 */
	String topic;
	/**
	 * Set once the screen is destroyed, so a pending settings save is dropped.
	 */
	boolean finished = false;

	/**
	 * Opens the chat preferences; true starts a new user name of the user's own instead of the
	 * account persona.
	 */
	void openPreferences(final boolean createUserName) {
		final Intent intent = new Intent(this, wiki_Chat_Preferences.class);
		intent.putExtra("createUserName", createUserName);
		this.startActivity(intent);
	}

	@Override // HttpResultListener
	public final void onText(final String text) {
		this.titleView.setText(text);
	}

	/**
	 * The action button asks whether to chat under a new user name or under the account persona.
	 */
	@Override // View.OnClickListener
	public void onClick(final View v) {
		// The dialog is cancelable, so back closes it without running either listener.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringIds.chatIdentityMessage)
				.setCancelable(true)
				.setPositiveButton(StringIds.yes, new ChatConfirmListener(this))
				.setNegativeButton(StringIds.no, new ChatCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override // Activity
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onResume, which runs after onCreate and sends the topic as top= in
		// the first request.
		this.topic = this.hardCodedData;
		// The adapter also listens to scrolling, so it must exist before it is set as the scroll
		// listener.
		this.listView.setAdapter(this.adapter = new ChatMsgListAdapter(this));
		this.listView.setOnScrollListener(this.adapter);
		final Button settingsButton = (Button) this.findViewById(ResourceIds.actionButtonId);
		settingsButton.setText(StringIds.chatSettingsLabel);
		settingsButton.setVisibility(View.VISIBLE);
		// A user with no chat identity is offered to sign in and chat under the account persona.
		if (wikiApplication.chatUserId == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A yes starts SaveChatSettingsTask, whose reply reaches onDone under tag 4.
			builder.setMessage(StringIds.chatSignInMessage)
					.setCancelable(true)
					.setPositiveButton(StringIds.yes, new ConfirmActionListener(this, this, new SaveChatSettingsTask(this, this)))
					.setNegativeButton(StringIds.no, new ChatSignInDeclineListener(this));
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override // Activity
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(LayoutIds.listOptions, menu);
		return true;
	}

	@Override // Activity
	protected void onDestroy() {
		// A reply or a settings save arriving after this is dropped.
		this.finished = true;
		// onDone and updateTitle test adapter for null, and that test is what drops late replies.
		this.adapter = null;
		super.onDestroy();
	}

	@Override // Activity
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final PreviewItem message = (PreviewItem) this.adapter.getItem(position);
		// The popup may add the sender to the ignore list; onResume redraws the rows on return.
		final Intent intent = new Intent(this, wiki_Chat_ProfilePopup.class);
		intent.putExtra("Username", message.userName);
		intent.putExtra("ProfMsg", message.profileMessage);
		intent.putExtra("ProfPicURL", message.avatarUrl);
		this.startActivity(intent);
	}

	@Override // Activity
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == ResourceIds.refresh) {
			// Clearing the messages makes onResume request them again.
			this.adapter.messages.clear();
			// onResume starts a request only when none is in state 0, so a refresh during a
			// running request sends no second one.
			this.onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		if (this.adapter.messages.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			// A request still in state 0 is kept. A finished or failed one is replaced by a new
			// one.
			if ((this.request == null) || (this.request.getRequestState() != 0)) {
				// Asks for at most 50 messages of the topic.
				this.request = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetChatMessages&top=" + UrlUtils.encode(this.topic) + "&num=50", true, false, 45000, 1L);
			}
			wikiApplication.analyticsTracker.dispatch();
		} else {
			this.updateTitle();
		}
	}

	@Override
	public final int getAdSlot() {
		return AdController.chatAdSlot;
	}

	@Override // HttpResultListener
	public final void onDone(final HttpRequestThread thread) {
		this.emptyView.setVisibility(View.INVISIBLE);
		final DataInputStream dis = thread.getStream();
		final int state = thread.getRequestState();
		// A missing stream counts as state 2. Only state 4 with a stream is parsed, and every
		// other state only hides the empty view.
		switch (dis == null ? 2 : state) {
			case 4:
				if (this.adapter != null) {
					try {
						final byte status = dis.readByte();
						// The tag given to startRequest tells the settings save (4) from the
						// message list (1).
						if (thread.getTimestamp() == 4L) {
							// The settings save: 0 accepted, 9 rejected with a message.
							switch (status) {
								case 0:
									break;
								case 9: {
									final AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(dis.readUTF())
											.setCancelable(false)
											.setPositiveButton(StringIds.ok, new ChatDismissListener(this));
									final AlertDialog alert = builder.create();
									alert.show();
									break;
								}
								default:
									Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
									break;
							}
						} else {
							switch (status) {
								case 0:
									// Set before the list is filled, so updateTitle shows
									// chatEmpty when the reply holds no messages.
									this.loaded = true;
									this.adapter.messages.clear();
									// The reads must follow the reply's order: a status byte, a
									// count, that many messages, then a long. With a count of 0
									// the list is left empty.
									final int numMessages = dis.readInt();
									for (int i = 0; i < numMessages; i++) {
										final PreviewItem m = new PreviewItem();
										m.readFrom(dis);
										this.adapter.messages.add(m);
									}
									// The id of the newest message; nothing keeps it.
									dis.readLong();
									this.updateTitle();
									break;
								// The stream then holds a message for the user in place of the
								// list.
								case 9:
									((wikiApplication) this.getApplication()).showStreamMessage(dis);
									break;
								default:
									Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
									break;
							}
						}
					} catch (final IOException e) {
						Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	@Override // HttpResultListener
	public final void onProgress(final HttpRequestThread thread, final int progress) {
		// Only the message list (tag 1, the last argument in onResume) moves the bar. The settings
		// save does not.
		if (thread.getTimestamp() == 1L) {
			// Activity.setProgress takes 0 to 10000, so a progress of 50 becomes 5000, a half-full
			// bar.
			this.setProgress(progress * 100);
		}
	}

	@Override
	final String getScreenTitle() {
		return this.getString(StringIds.chatTabLabel);
	}

	private void updateTitle() {
		if ((this.adapter != null) && (this.adapter.messages.size() > 0)) {
			// chatCount holds XX where the count goes, formatted for the locale, so 1234 messages
			// show as 1,234 in English.
			this.titleView.setText(this.getString(StringIds.chatCount).replace("XX", LocaleFormats.numberFormat.format(this.adapter.messages.size())));
			this.adapter.notifyDataSetChanged();
		} else {
			if (this.loaded) {
				this.titleView.setText(StringIds.chatEmpty);
			}
			// The loading text is cleared only once no request of any screen is running.
			if (HttpRequestThread.getThreads().size() == 0) {
				this.emptyView.setText("");
			}
		}
	}
}
