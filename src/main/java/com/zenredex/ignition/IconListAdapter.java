/*
 * Builds the rows of the download chooser, with one row per download option of a game. Each row is
 * the standard dialog item text view, with the option's icon drawn at a fixed size to its left.
 */
package com.zenredex.ignition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ddd.zenredex3dgames.R;

import java.util.List;

public class IconListAdapter extends ArrayAdapter {
    Context context;

    public IconListAdapter(Context context, AppEntry app)
    {
        // The rows are built from the platform dialog-item layout, and the text goes into its
        // text1 view.
        super (context, android.R.layout.select_dialog_item, android.R.id.text1);
        this.context = context;

        // Every download must be a DownloadOption; getView casts each item to it.
        for (DownloadOption option : (List<DownloadOption>) app.downloads) {
            add(option);
        }
    }

    //Use getView to set the icon, this allows the icon to be a different size from the one
    //specified in res/drawable.
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = super.getView(pos, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The size from dimens is already in pixels, so it is applied with the pixel unit to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize(R.dimen.item_text_size));


        // A fresh drawable is looked up for each row from the option's resource id.
        Drawable icon = this.context.getResources().getDrawable(((DownloadOption)getItem(pos)).iconId);
        int iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.dialog_icon_size);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to a
        // dialog_icon_size square first.
        icon.setBounds(0, 0, iconSize, iconSize);
        textView.setCompoundDrawables(icon, null, null, null);
        // The gap between icon and text is twice the padding value. For example, 8 px of padding
        // gives a 16 px gap.
        textView.setCompoundDrawablePadding(this.context.getResources().getDimensionPixelSize(R.dimen.dialog_icon_padding) * 2);
        // Only the top and bottom padding are set to the padding value; the left and right padding
        // stay as they were.
        textView.setPadding(textView.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(R.dimen.dialog_icon_padding),
                            textView.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.dialog_icon_padding));
        return view;
    }
}
