/*
 * Runnable that builds a Wiki2_SaveChatSettings query from site, subscriber, language, chat topic
 * and the sharer's name and picture, then starts an HTTP request and stores it in owner.request.
 * It does nothing when the target chat is null, finished or has no adapter.
 */
package stein.picstitch.preview.activity;

import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

final class SaveChatSettingsTask implements Runnable {
	final wiki_Chat owner;
	final long delayMillis;
	wiki_Chat target;
	public SaveChatSettingsTask(wiki_Chat chat, wiki_Chat targetChat) {
		super();
		owner = chat;
		delayMillis = 1;
		target = targetChat;
	}
	@Override
	public void run() {
		if (target != null) {
			if (!target.finished) {
				if (target.adapter != null) {

					// Updates the shared chatUserId, so other screens see the new name as well.
					wikiApplication.chatUserId = wikiApplication.facebookSharer.getDisplayName();
					if (wikiApplication.chatUserId == null) {
						wikiApplication.chatUserId = wikiApplication.facebookSharer.getUserName();
					}
					String pictureUrl = wikiApplication.facebookSharer.getPictureUrl();

					// Each value is trimmed and then URL-encoded; a null name after the fallback,
					// a null profile message or a null picture URL throws NullPointerException at
					// trim.
					String query = "Command=Wiki2_SaveChatSettings&sid="+wikiApplication.siteId+"&sn="+wikiApplication.subscriberId+"&l="+wikiApplication.languageId+
							"&top="+ UrlUtils.encode(owner.topic)+
							"&uid="+UrlUtils.encode(wikiApplication.chatUserId.trim())+
							"&pmsg="+UrlUtils.encode(wikiApplication.chatProfileMessage.trim())+
							"&upic="+UrlUtils.encode(pictureUrl.trim())+
							"&udis="+UrlUtils.encode(wikiApplication.chatUserId.trim())+"&fb=1";
					owner.request = HttpRequestThread.startRequest(target, target, wikiApplication.baseUrl, query, true, false, 60000, 4);
				}
			}
		}
	}
}
