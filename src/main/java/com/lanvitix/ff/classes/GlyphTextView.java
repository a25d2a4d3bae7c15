/*
 * Shows text as a vertical stack of horizontal rows, one row per line and one child view per
 * character. In glyph mode each digit 0–9 becomes an ImageView with its matching drawable and any
 * other character a TextView, each with a 2-pixel margin. Otherwise every character is a plain
 * TextView. setText rebuilds all children at once, so setGlyphMode takes effect only at the next
 * setText.
 */
package com.lanvitix.ff.classes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;

public class GlyphTextView extends LinearLayout {
    /**
     * Used to create the child views on each rebuild.
     */
    Context context;
    /**
     * Starts empty so getText returns "" before any setText; setText(null) makes the rebuild
     * throw.
     */
    private String text = "";
    private boolean glyphMode = false;

    public GlyphTextView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setText(String text) {
        this.text = text;

        updateDisplay();
    }

    /**
     * Throws away and recreates every child, so each call costs one view per character.
     */
    private void updateDisplay() {
        removeAllViews();

        // split drops trailing empty strings, so "ab\n\n" gives one row, while "ab\n\ncd" gives an
        // empty middle row and "" gives one empty row.
        String[] lines = text.split("\n");

        for (String linha :
                lines) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(HORIZONTAL);

            for (int i = 0; i < linha.length(); i++) {
                String c = String.valueOf(linha.charAt(i));

                View tv;
                if (glyphMode) {
                    // Switches on the one-character String; only ASCII digits get a drawable.
                    switch (c) {
                        case "1":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_1);
                            break;
                        case "2":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_2);
                            break;
                        case "3":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_3);
                            break;
                        case "4":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_4);
                            break;
                        case "5":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_5);
                            break;
                        case "6":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_6);
                            break;
                        case "7":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_7);
                            break;
                        case "8":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_8);
                            break;
                        case "9":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_9);
                            break;
                        case "0":
                            tv = new ImageView(context);
                            ((ImageView) tv).setImageResource(R.drawable.ff_0);
                            break;
                        default:
                            tv = new TextView(context);
                            ((TextView) tv).setText(c);
                    }

                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Margins here are raw pixels, not density-scaled.
                    lParams.setMargins(2, 2, 2, 2);

                    tv.setLayoutParams(lParams);
                    ll.addView(tv);
                } else {
                    // Added without explicit layout params, so the LinearLayout defaults apply and
                    // there is no margin.
                    tv = new TextView(context);
                    ((TextView) tv).setText(c);
                    ll.addView(tv);
                }
            }

            addView(ll);
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Only stores the flag; call setText afterwards to redraw.
     */
    public void setGlyphMode(boolean glyphMode) {
        this.glyphMode = glyphMode;
    }
}
