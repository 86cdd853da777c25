/*
 * Lists the article titles kept by HistoryStore, shows their count in the title view, and restores
 * the scroll position the list had when it was last left. Its adapter is kept on the application
 * object and reused on each resume, where it is emptied and refilled from the store. Tapping a row
 * or a title view sets the application's current title and opens the article tabs screen. A remove
 * button deletes one title and then re-runs onResume to reload the list, and a menu item opens a
 * confirmation dialog for clearing the whole history.
 */
package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.db.HistoryStore;
import stein.picstitch.preview.videolist.TextListAdapter;
import stein.picstitch.preview.wikiApplication;

public class wiki_History extends _wiki_BonfireListActivity {
	public void titleClickHandler(View v) {
		// The title is carried in the tapped view's tag.
		String selectedTitle=(String)v.getTag();
		openArticle(selectedTitle);
	}
	private void openArticle(String selectedTitle) {
		// The scroll position is saved before leaving for the article screen.
		historyAdapter.saveScrollPosition();
		if (selectedTitle!=null) {
			wikiApplication.setCurrentTitle(this, selectedTitle);
			startActivity(new Intent(this,wiki_ArticleTabs.class));
		} else Log.e("fanapp","titleClickHandler(): am.mRealTitle = null");
		// The choice is tracked even when the title is null and no article is opened.
		wikiApplication.analyticsTracker.trackEvent("wiki_History", "wiki_History - Chose article", selectedTitle, 0);
		wikiApplication.analyticsTracker.dispatch();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		openArticle((String)historyAdapter.getItem(position));
	}
	TextListAdapter historyAdapter;
	@Override	protected void onResume() {
		super.onResume();
		// The adapter is created once and stored on the application; later resumes reuse it and
		// attach it to this activity.
		if (wikiApplication.historyAdapter==null) {
			historyAdapter=new TextListAdapter(this);
			listView.setAdapter(historyAdapter);
			wikiApplication.historyAdapter=historyAdapter;
		} else {
			historyAdapter=wikiApplication.historyAdapter;
			listView.setAdapter(historyAdapter);
			historyAdapter.attach(this);
		}
		this.listView.setOnScrollListener(historyAdapter);
		// The list is rebuilt from the store on every resume, so changes made elsewhere show up
		// and items are never doubled; a null history leaves it empty.
		historyAdapter.items.clear();
		Vector<String> history=HistoryStore.getHistory();
		if (history!=null) historyAdapter.items.addAll(history);
		String headerReport=this.getString(StringIds.historyCountFormat);
		headerReport=headerReport.replace("XX", 
				LocaleFormats.numberFormat.format(historyAdapter.items.size()));
		this.titleView.setText(headerReport);
		historyAdapter.notifyDataSetChanged();
		// The scroll position is restored only when there are rows, using the position and offset
		// saved by openArticle.
		if (historyAdapter.items!=null && historyAdapter.items.size()>0) {
			listView.setSelectionFromTop(historyAdapter.firstVisiblePosition, 
					historyAdapter.firstVisibleTop);
		}
	}
	@Override
	protected void onDestroy() {
		// The adapter outlives this activity on the application object, so it is detached here.
		if (historyAdapter!=null) historyAdapter.detach();
		super.onDestroy();
	}
	public void removeButtonClickHandler(View v) {
		String selectedTitle=(String)v.getTag();
		boolean removedOK=HistoryStore.removeFromHistory(selectedTitle);
		if (removedOK) { 
			wikiApplication.analyticsTracker
				.trackEvent("wiki_History", "wiki_History - Removed article", selectedTitle, 0);
			wikiApplication.analyticsTracker.dispatch();
			// Calling onResume directly reloads the list and the count from the store after a
			// successful removal.
			this.onResume();
		} else Toast.makeText(this, "Could not delete '"+selectedTitle+"' from history", Toast.LENGTH_SHORT).show();
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(LayoutIds.historyMenu, menu);
		return true;
	 }
	@Override protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter is told whether this window has focus.
		if (historyAdapter!=null) historyAdapter.windowFocused=hasFocus;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==ResourceIds.clearHistoryMenuItemId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be dismissed by the back key, so the user must confirm or cancel.
			builder.setMessage(StringIds.clearHistoryMessage)
			       .setCancelable(false)
			       .setPositiveButton(StringIds.confirmText, new HistoryResetListener(this))
			       .setNegativeButton(StringIds.cancelText, new HistoryCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	final String getScreenTitle() {
		return getString(StringIds.historyTitle);
	}
	@Override
	public final int getAdSlot() {
		return AdController.historyAdSlot;
	}
}
