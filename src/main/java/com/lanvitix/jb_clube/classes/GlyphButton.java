/*
 * A button view built by inflating the glyph_button layout into this RelativeLayout, then filling
 * its image and label. It stores an integer tag that click handlers can read back to tell buttons
 * apart.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;

public class GlyphButton extends RelativeLayout {

    /**
     * glyphIndex is not read. desc is a string resource id, passed to setText(int). An imgRes of 0
     * keeps the layout's own image.
     */
    public GlyphButton(Context context, int Tag, int imgRes, int desc, int glyphIndex) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.glyph_button, this);

        setTag(Tag);

        ImageView img = findViewById(R.id.imageView4);
        img.setMaxWidth(64);
        img.setMaxHeight(64);

        if (imgRes != 0)
            img.setImageResource(imgRes);

        TextView tv = findViewById(R.id.textView22);
        tv.setText(desc);

        setFocusable(true);
        setClickable(true);
    }

}
