/*
 * Preference listener that disables the chat_user_id preference when the new value is Boolean true
 * and enables it again when the value is false.
 */
package stein.picstitch.preview.activity;

import android.preference.Preference;

final class ChatPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final wiki_Chat_Preferences preferences;
    ChatPreferenceChangeListener(wiki_Chat_Preferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            if((Boolean)newValue) preferences.findPreference("chat_user_id").setEnabled(false);
            else preferences.findPreference("chat_user_id").setEnabled(true);
        }
        // Returning true lets Android store the new value; a non-Boolean value is accepted without
        // touching chat_user_id.
        return true;
    }
}
