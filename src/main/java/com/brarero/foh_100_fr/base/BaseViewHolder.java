/*
 * Caches child-view lookups for a view. A SparseArray kept in the view's tag maps each id to its
 * child, so findViewById runs only once for each id that is found.
 */
package com.brarero.foh_100_fr.base;

import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder {
    public static <T extends View> T get(View view, int id) {
        // The cast expects the tag to be unset or already this cache; any other tag object causes
        // a ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
