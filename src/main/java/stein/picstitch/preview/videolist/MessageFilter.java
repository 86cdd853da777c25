package stein.picstitch.preview.videolist;

import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;

import stein.picstitch.preview.locale.LanguageResolver;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.search.WikiSearchHandler;
import stein.picstitch.preview.wikiApplication;

/** 
 * A Filter class that finds search suggestions in <code>performFiltering</code>, and puts them in
 * the items of a {@link SuggestionAdapter} and notifies the adapter in <code>publishResults</code>.
 */
final class MessageFilter extends Filter {
	/**
	 * The matching step, on a worker thread, builds a new list; the publishing step, on the UI
	 * thread, puts it in this adapter's item list.
	 */
	final SuggestionAdapter adapter;
	
	MessageFilter(SuggestionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final FilterResults performFiltering(CharSequence constraintTxt) {
		/* This is what we will pass on to publishResults */
		final FilterResults result = new FilterResults();
		// With autocomplete turned off or a null constraint, the result is empty with count zero,
		// and publishResults invalidates the list.
		if (wikiApplication.autocompletePreference && constraintTxt != null) {
			ArrayList<String> suggestions = null;
			try {
				String text = constraintTxt.toString().toLowerCase();

				WikiSearchHandler autocompleteHandler = new WikiSearchHandler(text, wikiApplication.languageId);

				// The list is replaced only when parsing succeeds; on failure or an IOException the
				// previous suggestions are published again.
				if (autocompleteHandler.search() == 0) {
					// We got the text. Now complete it out!
					suggestions = new ArrayList<String>();
					for (RankedItem considered : autocompleteHandler.getItems()) {
						final String toMatch = considered.name;

						// Translate it if necessary
						if (wikiApplication.languageId == 10 && LocaleFormats.isTraditionalChineseRegion()) {
							suggestions.add(LanguageResolver.translate(toMatch));
						} else {
							suggestions.add(toMatch);
						}
					}
				}
			} catch (IOException ignored) {
			}
			// A new list is passed, or none to keep the adapter's items.
			result.values = suggestions;
			result.count = suggestions != null ? suggestions.size() : adapter.items.size();
		}
		return result;
	}

	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null && results.values != null) {
			adapter.items.clear();
			adapter.items.addAll((ArrayList<String>) results.values);
		}
		// A zero count invalidates the list rather than just signalling a change.
		if (results != null && results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
