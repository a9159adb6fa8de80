/*
 * Grid adapter that builds one cell per entry from parallel name and icon lists supplied by the
 * caller, each cell an icon of a fixed dimension-resource size above a centred black label.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.util.List;

public class BodyAdatper extends BaseAdapter {

    private Context context;
    private List<Drawable> item_images;
    private List<String> item_names;

    private static final int NAME_ITM_L = 20;
    private static final int IMAGE_ITM_W_H = 150;

    /**
     * The lists are kept as given, not copied, so changes the caller makes to them appear in later
     * getView calls.
     */
    public BodyAdatper(Context context, List<String> item_names, List<Drawable> item_images) {
        this.context = context;
        this.item_names = item_names;
        this.item_images = item_images;
    }

    /**
     * The count follows the image list, so item_names needs at least as many entries for getView
     * to find a label.
     */
    public int getCount() {
        return item_images.size();
    }

    /**
     * Returns the position itself; callers identify entries by index rather than by a data object.
     */
    public Object getItem(int position) {

        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * Builds a new cell on every call and does not use convertView. A label longer than NAME_ITM_L
     * characters is cut to its first 20 characters plus "...", so a 25-character name shows 20
     * characters and the ellipsis.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll = new LinearLayout(context);

        int imageSize = (int)context.getResources().getDimension(R.dimen.popup_window_show_image);
        Log.d("log", "devuser add getView " + imageSize);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        if (item_names.get(position).length() > NAME_ITM_L) {
            name.setText(item_names.get(position).substring(0, NAME_ITM_L)
                    + "...");
        } else {
            name.setText(item_names.get(position));
        }

       
        name.setTextColor(Color.BLACK);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize,
                imageSize));
        imageView.setImageDrawable(item_images.get(position));

        ll.addView(imageView);
        ll.addView(name);

        return ll;
    }

    private Display getDefaultDisplay() {
        return null;
    }

    private int getResources() {
        return 0;
    }

    private Object getWindowManager() {
        return null;
    }
}
