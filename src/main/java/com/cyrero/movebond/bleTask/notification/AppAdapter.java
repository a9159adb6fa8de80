/*
 * Fills a list row for each AppInfo with its icon, label, package name and a switch showing
 * whether the app is selected. getView reuses rows through a ViewHolder stored in the view's tag.
 * The selected state is read from the ID set in SyncSettingsDataPreference, using a key built from
 * the package name. Rows only show the stored state: no listener is attached here to write changes
 * back.
 */
package com.cyrero.movebond.bleTask.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<AppInfo> list;
    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position itself serves as the item ID, so IDs are not stable when the list
        // changes.
        return (long) i;
    }

    /**
     * Leaves list, context and inflater null, so getCount and getView need the two-argument
     * constructor.
     */
    public AppAdapter() {
    }

    public AppAdapter(ArrayList<AppInfo> list, Context context) {
        this.mContext = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //定义holder实例
        ViewHolder holder = null;
        //如果缓存convertView为空，则需要创建View
        if (view == null) {
            //创建一个holder实例
            holder = new ViewHolder();
            //创建一个布局绘制view
            view = this.inflater.inflate(R.layout.app_picker_list_item, null);
            //在holer的实例中图片和文本的id
            holder.icon = (ImageView) view.findViewById(R.id.app_picker_list_item_icon);
            holder.name = (TextView) view.findViewById(R.id.app_picker_list_item_label);
            holder.checkbox = (Switch) view.findViewById(R.id.app_picker_list_item_checkbox);
            holder.description = (TextView) view.findViewById(R.id.app_picker_list_item_description);
            // 将这个处理好的view设置为holder的缓存
            view.setTag(holder);
        } else {
            //获取holder这个缓存
            holder = (ViewHolder) view.getTag();
        }
        //文本的设置
        holder.name.setText(list.get(i).toString());
        holder.icon.setBackground(list.get(i).getIcon());
        holder.description.setText(list.get(i).getPackageName());
        boolean selectedFlag = getSelectedValue(generateSimId(list.get(i).getPackageName(),
                list.get(i).getPackageName()));
        holder.checkbox.setChecked(selectedFlag);
        return view;
    }

    private boolean getSelectedValue(String id) {
        // The preference set is read again for every row that is drawn.
        Set<String> selectedIDs = SyncSettingsDataPreference.getInstance(mContext)
                .getApplicatonsSelectIDs();
        // When no selection has been stored, every app is shown as selected.
        if (selectedIDs == null) {
            selectedIDs = new HashSet<>();
            return true;
        }
        if (selectedIDs.contains(id)) {
            return true;
        }
        return false;
    }

    private String generateSimId(String simName, String simNumber) {
        // Both parts are trimmed before being joined with fixed prefixes, so surrounding spaces do
        // not change the key.
        return "@name_" + simName.trim() + "@number_" + simNumber.trim();
    }

    /**
     * Caches the four child views of a row so a reused view skips findViewById.
     */
    public static class ViewHolder {
        public Switch checkbox;
        public ImageView icon;
        public TextView name;
        public TextView description;
    }

}
