/*
 * Keeps its rows in a private list that only add and clear change, and sizes the list view from
 * that list.
 */
package com.garvenor.mid_dermacon.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the agenda rows for the sticky-header lists. Subclasses bind the rows and the day headers;
 * callers fill it with clear/add and then notify it themselves.
 */
public abstract class MyAgendaStickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<ListItemMyAgenda> items = new ArrayList<>();

    /**
     * Positions run from 0 to getItemCount minus 1; any other value throws
     * IndexOutOfBoundsException from the list.
     */
    public ListItemMyAgenda getItem(int position) {
        return items.get(position);
    }

    public void add(ListItemMyAgenda item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
