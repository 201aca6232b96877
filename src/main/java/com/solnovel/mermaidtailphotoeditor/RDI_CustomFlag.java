/*
 * Color-picker flag bubble: each time the selection changes, onRefresh writes the chosen color's
 * hex code, prefixed with "#", into a text view and paints an alpha tile in that color. The layout
 * passed in must contain both views.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.content.Context;
import android.widget.TextView;

import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

public class RDI_CustomFlag extends FlagView {

    private TextView textView;
    private AlphaTileView alphaTileView;


    public RDI_CustomFlag(Context context, int layout) {
        super(context, layout);
        textView = findViewById(R.id.flag_color_code);
        alphaTileView = findViewById(R.id.flag_color_layout);

    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        textView.setText("#" + colorEnvelope.getHexCode());
        alphaTileView.setPaintColor(colorEnvelope.getColor());
    }
}
