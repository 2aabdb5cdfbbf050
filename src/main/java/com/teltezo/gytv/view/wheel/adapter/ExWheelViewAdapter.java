package com.teltezo.gytv.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface ExWheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays an item data
     * @param index the item index
     * @param cachedView the old view to reuse if possible
     * @param parent the wheel parent
     * @return wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get a View that displays the data at the specified position in the data set when no more items
     * @param cachedView the old view to reuse if possible
     * @param parent the wheel parent
     * @return wheel empty item View, or null
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the items data.
     * @param observer the object to notify about changes
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
