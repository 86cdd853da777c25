package stein.picstitch.preview.videolist;

import android.widget.Filter;

import java.io.IOException;

import stein.picstitch.preview.oygimpwh.LanguageResolver;
import stein.picstitch.preview.oygimpwh.LocaleFormats;
import stein.picstitch.preview.qikfshya.RankedItem;
import stein.picstitch.preview.search.WikiSearchHandler;
import stein.picstitch.preview.wikiApplication;

/** 
 * A Filter class that fills the items of a {@link SuggestionAdapter} with search suggestions
 * in <code>performFiltering</code> and notifies the adapter in <code>publishResults</code>.
 */
final class MessageFilter extends Filter {
	/**
	 * Both the matching and publishing steps read and write this adapter's item list.
	 */
	final SuggestionAdapter adapter;
	
	MessageFilter(SuggestionAdapter messagesAdapter) {
		this.adapter = messagesAdapter;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraintTxt) {
		/* This is what we will pass on to publishResults */
		final FilterResults result = new FilterResults();
		// With autocomplete turned off or a null constraint, the result is empty with count zero,
		// and publishResults invalidates the list.
		if (wikiApplication.autocompletePreference && constraintTxt != null) {
			try {
				String text = constraintTxt.toString().toLowerCase();

				WikiSearchHandler autocompleteHandler = new WikiSearchHandler(text, wikiApplication.languageId);

				// The list is cleared only when parsing succeeds; on failure or an IOException the
				// previous suggestions are published again.
				if (autocompleteHandler.search() == 0) {
					// We got the text. Now complete it out!
					adapter.items.clear();
					for (RankedItem considered : autocompleteHandler.getItems()) {
						final String toMatch = considered.name;

						// Translate it if necessary
						if (wikiApplication.languageId == 10 && LocaleFormats.isTraditionalChineseRegion()) {
							String language = LanguageResolver.translate(toMatch);
							adapter.items.add(language);
						} else {
							adapter.items.add(toMatch);
						}
					}
				}
			} catch (IOException ignored) {
			}
			// The live item list itself is passed, not a copy, so the results share the adapter's
			// storage.
			result.values = adapter.items;
			result.count = adapter.items.size();
		}
		return result;
	}

	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		// A zero count invalidates the list rather than just signalling a change.
		if (results != null && results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
