/*
 * Supplies a wheel widget with one item per integer in the closed range minValue to maxValue,
 * building or reusing a view for each item and writing the item's text into it. For each item,
 * getItem asks getView for a fresh view when no recycled one is passed in, getTextView finds the
 * TextView inside it, and getItemText turns the index into a number and formats it. When no item
 * layout is set, the adapter creates bare TextViews and styles them with configureTextView. Data
 * set observers are kept in a list that is created on first use.
 */
package com.teltezo.gytv.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel adapter: items are the integers from minValue to maxValue, shown with an optional
 * String.format pattern. Item views come from the item resource (or a plain TextView), the text
 * being set on the view with the item text resource id.
 */
public class ExNumericWheelAdapter implements ExWheelViewAdapter {

    private static final String TAG = ExNumericWheelAdapter.class.getSimpleName();

    /** Text view resource meaning the item view itself is the TextView */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource constant */
    protected static final int NO_RESOURCE = 0;

    /**
     * Applied by configureTextView only to TextViews the adapter created itself.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * Passed to TextView.setTextSize(float), which reads it in scaled pixels.
     */
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Defaults to TEXT_VIEW_ITEM_RESOURCE, so getView creates a plain TextView. Any other nonzero
     * value is inflated as a layout.
     */
    protected int itemResourceId;
    /**
     * Defaults to NO_RESOURCE, so the item view itself must be the TextView. Otherwise the
     * TextView is looked up by this id inside the item view.
     */
    protected int itemTextResourceId;
    /**
     * While this stays NO_RESOURCE, getEmptyItem returns null unless a recycled view is passed in,
     * because getView maps NO_RESOURCE to null.
     */
    protected int emptyItemResourceId = NO_RESOURCE;


    private int minValue;
    private int maxValue;
    private String format;

    private List<DataSetObserver> datasetObservers;

    /**
     * minValue is expected not to exceed maxValue. With 5 and 3, getItemsCount gives -1, so every
     * index is rejected.
     */
    public ExNumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
        this.itemTextResourceId = NO_RESOURCE;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public CharSequence getItemText(int index) {
        // Index 0 maps to minValue. With minValue 1, maxValue 12 and format "%02d", index 8 gives
        // value 9 and text "09". An index outside the range returns null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, hence the +1: 0 to 59 gives 60 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            // A recycled view keeps its layout, and only its text is replaced below.
            if (convertView == null) {
                convertView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            // Null when the view has no matching TextView; the view is then returned without any
            // text set.
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // Only adapter-created TextViews are styled, so inflated layouts keep their own
                // look.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(emptyItemResourceId, parent);
        }
        // The instanceof check keeps a recycled view of another type from being cast and styled.
        if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(android.view.Gravity.CENTER);
        view.setTextSize(DEFAULT_TEXT_SIZE);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * Returns the view itself when no text id is set and the view is a TextView, the child with
     * that id when one is set, or null otherwise. A found child that is not a TextView raises
     * IllegalStateException.
     */
    private TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            if (textResource == NO_RESOURCE && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != NO_RESOURCE) {
                text = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ExNumericWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    /**
     * NO_RESOURCE yields null and TEXT_VIEW_ITEM_RESOURCE a new TextView. Any other id is inflated
     * using parent only for layout parameters, without attaching to it.
     */
    private View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(resource, parent, false);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration. Unregistering before that does nothing.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
