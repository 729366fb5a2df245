/*
 * Keeps one static set of DictPhysicalItem objects shared by the whole process: addAdd merges in
 * non-null lists, getAll copies the set out, and clear empties it. addAdd and getAll also log the
 * current content.
 */
package com.hk1949.gdp.physicalexam.data;

import android.util.Log;

import com.hk1949.gdp.bean.DictPhysicalItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhysicalDataHolder {
    /**
     * Its Set type decides how duplicate items are handled.
     */
    private static Set<DictPhysicalItem> dictPhysicalItems = new UpdateHashSet<>();

    public static void addAdd(List<DictPhysicalItem> items) {
        // A null list is ignored, and nothing is logged.
        if (items == null) {
            return;
        }
        dictPhysicalItems.addAll(items);
        print();
    }

    public static List<DictPhysicalItem> getAll() {
        print();
        // Returns a new list, so changing it leaves the stored set alone.
        return new ArrayList<>(dictPhysicalItems);
    }

    public static void clear() {
        dictPhysicalItems.clear();
    }

    private static void print() {
        Log.i("O_O", "--------------------------------------------------");
        for (DictPhysicalItem dictPhysicalItem : dictPhysicalItems) {
            Log.i("O_O", "    " + dictPhysicalItem.toString());
        }
    }
}
