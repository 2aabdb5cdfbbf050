/*
 * Adds items to a caller's list while skipping any whose int key was seen before, keeping keys in
 * a set that lasts across calls. The set does not see other edits to the list, so clear or
 * updateDuplicate must be used when the list is emptied elsewhere.
 */
package com.teltezo.baselibs.core;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 列表去重：记住已加入项的 key，key 已存在的项不再加入。只修改列表，不刷新视图
 *
 * @param <T> 数据类型
 */
public class KListDuplicateHelper<T> {

    private final Set<Integer> mKeys = new HashSet<>();

    /**
     * key 未出现过时把 o 加到末尾
     *
     * @return 是否加入
     */
    public boolean addDuplicate(List<T> list, T o, int key) {
        // Set.add returns false for a known key, so checking and recording happen in one step; a
        // null item is rejected before its key is recorded.
        if (o == null || !mKeys.add(key)) {
            return false;
        }
        list.add(o);
        return true;
    }

    /**
     * 把 newList 中 key 未出现过的项依次加到末尾
     */
    public void addAllDuplicate(List<T> list, List<T> newList, Key<T> key) {
        if (newList == null) {
            return;
        }
        for (T t : newList) {
            // Example: with keys 1 and 2 seen, items keyed 2, 3, 3 add only the first key-3 item.
            if (t != null && mKeys.add(key.getKey(t))) {
                list.add(t);
            }
        }
    }

    /**
     * 把 newList 中 key 未出现过的项按原顺序插入到 index 处
     */
    public void addAllDuplicate(int index, List<T> list, List<T> newList, Key<T> key) {
        if (newList == null) {
            return;
        }
        int position = index;
        for (T t : newList) {
            if (t != null && mKeys.add(key.getKey(t))) {
                // position advances per inserted item, so with index 0 two new items land at 0 and
                // 1 in their given order.
                list.add(position++, t);
            }
        }
    }

    /**
     * 清空列表和已记住的 key，再按去重规则加入 newList
     */
    public void updateDuplicate(List<T> list, List<T> newList, Key<T> key) {
        list.clear();
        mKeys.clear();
        addAllDuplicate(list, newList, key);
    }

    /**
     * 忘记所有 key（列表被外部清空时调用）
     */
    public void clear() {
        mKeys.clear();
    }

    public interface Key<T> {
        int getKey(T t);
    }
}
