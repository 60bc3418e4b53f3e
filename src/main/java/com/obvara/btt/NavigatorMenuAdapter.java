/*
 * Feeds a menu list with one row per entry of the sarray_menu_navigator string array. Each row
 * pairs that text with the stock Android icon at the same index.
 */
package com.obvara.btt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NavigatorMenuAdapter extends BaseAdapter {
    /**
     * Icons are matched to menu entries by position, so the string array can have at most eight
     * entries; a ninth row would index past this array.
     */
    private static final int[] myImageList = new int[] { android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_view,
            android.R.drawable.star_off,
            android.R.drawable.ic_menu_sort_by_size,
            android.R.drawable.ic_menu_add,
            android.R.drawable.ic_menu_search,
            android.R.drawable.ic_menu_myplaces,
            android.R.drawable.ic_dialog_map};

    private Activity activity;
    String[] mTestArray;
    private LayoutInflater inflater=null;

    public NavigatorMenuAdapter(Activity hostActivity) {
        activity = hostActivity;
        mTestArray = activity.getResources().getStringArray(R.array.sarray_menu_navigator);
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mTestArray.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; there is no separate item object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled row when the list offers one and inflates fragment_menu only
        // otherwise. Both kinds of view are filled again either way.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.fragment_menu, null);
        }

        TextView text = (TextView) vi.findViewById(R.id.txtUser);
        ImageView image = (ImageView) vi.findViewById(R.id.imgUser);
        text.setText(mTestArray[position]);
        image.setImageResource(myImageList[position]);
        return vi;
    }
}
