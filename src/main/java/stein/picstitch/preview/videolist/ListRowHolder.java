/*
 * Holds references to a row's age, avatar, author and text views.
 */
package stein.picstitch.preview.videolist;

import android.widget.ImageView;
import android.widget.TextView;

class ListRowHolder {
    TextView ageView;
    ImageView avatarView;
    TextView authorView;
    TextView textView;
}
