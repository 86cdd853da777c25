/*
 * Serves suggestion strings from its own items list instead of the ArrayAdapter's storage, so
 * getCount and getItem read only items, and getItem returns an empty string past the end.
 * getFilter hands a new MessageFilter this adapter on each call.
 */
package stein.picstitch.preview.videolist;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public final class SuggestionAdapter extends ArrayAdapter implements Filterable {

    ArrayList<String> items = new ArrayList<String>();

    public SuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public final Filter getFilter(){
		return new MessageFilter(this);
	}

    final public int getCount() {
        return items.size();
    }
	
    final public Object getItem(final int position){
    	if (position >= items.size()) return "";
        return items.get(position);
    }

}
