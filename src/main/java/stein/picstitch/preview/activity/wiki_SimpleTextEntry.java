/*
 * Asks the user for one line of text and returns it to the caller under the "Entry" extra.
 * onCreate reads the title text, prefill, input type and autocomplete mode from the saved state
 * or, on first creation, from the launching intent. onSaveInstanceState writes the same four keys
 * back, so a recreated screen keeps them. OK returns RESULT_OK only when the trimmed text is
 * non-empty and otherwise shakes the field; Cancel returns RESULT_CANCELED.
 */
package stein.picstitch.preview.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.AnimationIds;
import stein.picstitch.preview.videolist.SuggestionAdapter;
import stein.picstitch.preview.wikiApplication;

public class wiki_SimpleTextEntry extends _wiki_BonfireActivity implements View.OnClickListener {
	String instructions = null, prefill = null;
	/**
	 * The -98 values remain only when neither bundle exists; a bundle missing a key yields 0 from
	 * getInt.
	 */
	int inputType = -98, autoCompleteMode = -98;
	AutoCompleteTextView inputField;
	Button cancelButton, okButton;

	private void finishWithResult(int resultCode) {
		// The entry is trimmed and returned even on cancel, which uses RESULT_CANCELED.
		final String entry = this.inputField.getText().toString().trim();
		final Bundle bundle = new Bundle();
		bundle.putString("Entry", entry);
		final Intent data = new Intent();
		data.putExtras(bundle);
		this.setResult(resultCode, data);
		this.finish();
	}

	@Override // OnClickListener
	public void onClick(final View v) {
		if (v == this.cancelButton) {
			this.finishWithResult(Activity.RESULT_CANCELED);
		}
		if (v == this.okButton) {
			String entry = this.inputField.getText().toString();
			if (entry != null) {
				entry = entry.trim();
			}
			// Whitespace-only input such as three spaces trims to an empty string, so the field
			// shakes and the screen stays open.
			if ((entry == null) || (entry.length() == 0)) {
				this.inputField.startAnimation(AnimationUtils.loadAnimation(this, AnimationIds.shake));
			} else {
				this.finishWithResult(Activity.RESULT_OK);
			}
		}
	}

	@Override // Activity
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AttrIds.simpleTextEntry);
		this.inputField = (AutoCompleteTextView) this.findViewById(ResourceIds.entryField);
		this.cancelButton = (Button) this.findViewById(ResourceIds.cancelButton);
		this.okButton = (Button) this.findViewById(ResourceIds.okButton);
		// Saved state takes precedence, so values written in onSaveInstanceState survive
		// recreation instead of being reread from the intent.
		Bundle extras = savedInstanceState;
		if (extras == null) {
			extras = this.getIntent().getExtras();
		}
		if (extras != null) {
			this.instructions = extras.getString("Instructions");
			this.prefill = extras.getString("Prefill");
			this.inputType = extras.getInt("InputType");
			this.autoCompleteMode = extras.getInt("Special");
		}
		this.setTitle(this.instructions);
		this.inputField.setInputType(this.inputType);
		if (this.prefill != null) {
			this.inputField.setText(this.prefill);
		}
		// Mode 1 attaches a suggestion adapter with a full-width drop-down; any other value leaves
		// a plain field.
		if (this.autoCompleteMode == 1) {
			this.inputField.setDropDownWidth(LayoutParams.FILL_PARENT);
			final SuggestionAdapter adapter = new SuggestionAdapter(this, AttrIds.suggestionItem);
			this.inputField.setAdapter(adapter);
		}
		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Every dialog id is handled by the same application-level dialog.
		return wikiApplication.createDialog(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Instructions", this.instructions);
		outState.putString("Prefill", this.prefill);
		outState.putInt("InputType", this.inputType);
		outState.putInt("Special", this.autoCompleteMode);
	}

	@Override
	final String getScreenTitle() {
		return null;
	}

	@Override
	final View[] getViewsToRecycle() {
		// Only the two buttons are offered for recycling; the input field is not.
		return new View[] { this.cancelButton, this.okButton };
	}

	@Override
	public final int getAdSlot() {
		return 0;
	}

	@Override
	final boolean needsRefresh() {
		return false;
	}

	@Override
	final boolean shouldShowAds() {
		return false;
	}
}
