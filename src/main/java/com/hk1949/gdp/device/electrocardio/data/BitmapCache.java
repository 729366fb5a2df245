/*
 * Holds up to six bitmaps keyed by integer and evicts the entry that was put least recently; get
 * never changes that order.
 */
package com.hk1949.gdp.device.electrocardio.data;

import android.graphics.Bitmap;

import com.hk1949.gdp.utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;

public class BitmapCache {
    private static final int maxCount = 6;

    LinkedList<Integer> indexs = new LinkedList<>();
    HashMap<Integer, Bitmap> cachedMap = new HashMap<>(maxCount);

    public void clear() {
        cachedMap.clear();
        indexs.clear();
    }

    /**
     * Example: with keys 1 to 6 cached, put(7) drops key 1, while putting 3 again only moves 3 to
     * the tail.
     */
    public void put(Integer index, Bitmap bitmap) {
        // evict the oldest entry once the cache is full
        if (cachedMap.containsKey(index)) {
            // Because index is an Integer, this call removes by value rather than by position.
            indexs.remove(index);
        } else if (cachedMap.size() == maxCount) {
            cachedMap.remove(indexs.getFirst());
            indexs.removeFirst();
            Logger.e("key " + index + " 已移除缓存");
        }
        Logger.e("key " + index + " 已加入缓存中" + " 内存:" + bitmap.getRowBytes() * bitmap.getHeight());
        indexs.add(index);
        cachedMap.put(index, bitmap);
    }

    public Bitmap get(Integer index) {
        return cachedMap.get(index);
    }
}
