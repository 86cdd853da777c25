/*
 * Holds the single text view that shows a row's label text.
 */
package stein.picstitch.preview.videolist;

import android.widget.TextView;

class TitleHolder {
    TextView label;
}
