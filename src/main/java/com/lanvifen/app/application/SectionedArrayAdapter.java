/*
 * Flattens a list of sections into one list in which every section takes a header row followed by
 * its body rows. processSections records the flat position of each header in a TreeMap, mapped to
 * the section index, and totals the row count. getView then uses a floor lookup on that map to
 * tell a header from a body row and passes it to the subclass's getSectionView or getBodyView.
 * notifyDataSetChanged rebuilds the map before anything else, so any change to rows or to their
 * row counts must be followed by that call.
 */
package com.lanvifen.app.application;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @param <T> An {@link SectionedArrayAdapter.Section} that declares how many rows are contained there.
 */
public abstract class SectionedArrayAdapter<T extends SectionedArrayAdapter.Section> extends ArrayAdapter<T> {
    public static final int VIEW_MAIN = 0;
    public static final int VIEW_SECTION_HEADER = 1;

    protected List<T> rows;

    private int count = 0;
    /**
     * Keys are the flat positions of headers and values are section indices; only processSections
     * fills it.
     */
    private TreeMap<Integer, Integer> sectionMap = new TreeMap<>();

    public SectionedArrayAdapter(Context context, int resource, List<T> rows) {
        super(context, resource, rows);
        this.rows = rows;

        processSections();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Headers and body rows are recycled separately, under VIEW_SECTION_HEADER and VIEW_MAIN.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? VIEW_SECTION_HEADER : VIEW_MAIN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map.Entry<Integer, Integer> section = getSectionInfo(position);
        // A body row's index is its offset past the header: with the header at 4, position 6 gives
        // row 1.
        return position == section.getKey() ?
                getSectionView(section.getValue(), convertView, parent) :
                getBodyView(section.getValue(), position - section.getKey() - 1, convertView, parent);
    }

    public abstract View getSectionView(int section, View convertView, ViewGroup parent);

    public abstract View getBodyView(int section, int row, View convertView, ViewGroup parent);

    protected int getSectionCount(int section) {
        return rows.get(section).getNumberOfRows();
    }

    /**
     * With sections of 2 and 3 rows, the map becomes 0→0 and 3→1 and count becomes 7 (two headers
     * plus five rows). An empty list gives count 0.
     */
    protected void processSections() {
        int rowCount = 0;

        sectionMap.clear();
        for (int i = 0; i < rows.size(); i++) {
            sectionMap.put(rowCount, i);
            rowCount += rows.get(i).getNumberOfRows() + 1;
        }

        count = rowCount;
    }

    protected boolean isSection(int position) {
        return sectionMap.containsKey(position);
    }

    protected Map.Entry<Integer, Integer> getSectionInfo(int position) {
        // Returns the greatest header position at or below position, or null when the map is empty
        // or position is below the first key.
        return sectionMap.floorEntry(position);
    }

    protected Integer getSection(int position) {
        Map.Entry<Integer, Integer> section = getSectionInfo(position);
        return section != null ? section.getValue() : null;
    }

    @Override
    public void notifyDataSetChanged() {
        processSections();
        super.notifyDataSetChanged();
    }

    /**
     * Interface that helps an {@link ArrayAdapter} to show a header.
     */
    public interface Section {
        /**
         * Provides the amount of visible rows.
         * @return The amount of visible rows.
         */
        int getNumberOfRows();
    }
}
