/*
 * Presents several AppAdapter lists as one flat list. Positions are mapped across the sections in
 * the order they were added, the count is the sum of their counts, and change notifications are
 * passed to each child.
 */
package com.cyrero.movebond.bleTask.notification;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends AppAdapter {

    class Section {
        AppAdapter adapter;

        Section(AppAdapter adapter) {
            this.adapter = adapter;
        }
    }

    private List<Section> sections = new ArrayList<>();

    public void addSection(AppAdapter adapter) {
        sections.add(new Section(adapter));
    }


    @Override
    public Object getItem(int i) {
        // Walks the sections in order, subtracting each size. With sizes 3 and 2, i=4 becomes 1
        // after the first section and returns item 1 of the second; a position past the total
        // returns null.
        for (Section section : sections) {
            int size = section.adapter.getCount();
            if (i < size) {
                return section.adapter.getItem(i);
            }
            i -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.adapter.getCount();
        }
        return total;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        for (Section section : sections) {
            int size = section.adapter.getCount();
            if (i < size) {
                return section.adapter.getView(i, convertView, parent);
            }
            i -= size;
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Children are notified before this adapter's own observers, so the counts they read are
        // already current.
        for (Section section : sections) {
            section.adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the flat position, so it changes when items move between sections.
        return i;
    }
}
