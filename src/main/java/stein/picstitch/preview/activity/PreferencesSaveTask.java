/*
 * Runnable that gets the sharer's display name, falling back to its user name when that is null,
 * and its picture URL, then hands them with the stored profile message to saveChatSettings.
 */
package stein.picstitch.preview.activity;

import stein.picstitch.preview.wikiApplication;

final class PreferencesSaveTask implements Runnable {
	final wiki_Chat_Preferences outer;
	private String userId;
	private String profileMessage;
	wiki_Chat_Preferences preferences;
	public PreferencesSaveTask(wiki_Chat_Preferences outerPreferences, String initialUserId, String initialProfileMessage, wiki_Chat_Preferences targetPreferences) {
		super();
		outer = outerPreferences;
		userId = initialUserId;
		profileMessage = initialProfileMessage;
		preferences = targetPreferences;
	}

	@Override
	public final void run() {
		// The user id passed to the constructor is overwritten here and never sent.
		userId = wikiApplication.facebookSharer.getDisplayName();
		if (userId == null) {
			userId = wikiApplication.facebookSharer.getUserName();
		}
		String pictUrl = wikiApplication.facebookSharer.getPictureUrl();
		outer.saveChatSettings(userId, profileMessage, pictUrl);
	}
}
