/*
 * Keeps a list of values, each wrapped in an Item that carries a Status and a free tag, so callers
 * can track selection or download state per entry. setList wraps raw values with the DEFAULT
 * status. getList and getCount read the values back, with or without a status filter. sort and
 * remove change the internal list in place. Callers only ever receive new value lists or single
 * Items, never the internal list.
 */
package com.zenretec.capsule.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListModel<T> implements Serializable{
    private List<Item<T>> list = new ArrayList<>();

    public static enum Status {
        DEFAULT(-1),                 // 默认
        UNCHECKED(0),                // 未选中
        CHECKED(1),                  // 选中

        DOWNLOAD_OK(2),              // 成功
        DOWNLOAD_PAUSE(3),           // 暂停
        DOWNLOAD_WAIT(4),            // 等待
        DOWNLOAD_PROGRESS(5);        // 下载

        // 声明构造函数
        private Status(int value) {
            this.value = value;
        }
        private int value;
        public int value() {
            return value;
        }
    }

    /**
     * Serializing the model also serializes value and tag, so both must be Serializable for it to
     * succeed.
     */
    public static class Item<T> implements Serializable {
        public T value;
        public Status status;
        public Object tag;

        public Item() {}
        public Item(T value, Status status) {
            this.value = value;
            this.status = status;
        }

        private static <T> Item<T> wrap(T value, Status status) {
            return new Item(value, status);
        }

        public static <T> List<Item<T>> wrapAll(List<T> collection, Status status) {
            List<Item<T>> temp = new ArrayList<>();
            // A null collection yields an empty list, so setList(null) just clears the model.
            if (collection == null)
                return temp;
            for (T item : collection) {
                Item<T> obj = Item.wrap(item, status);
                temp.add(obj);
            }
            return temp;
        }
    }


    public ListModel() {}
    public ListModel(List<T> list) {
        this.setList(list);
    }

    /**
     * The other model's Item objects are copied by reference, so a status change made through
     * either model shows in both.
     */
    public void setListModel(ListModel<T> model) {
        list.clear();
        for (int i = 0; i < model.getCount(); i++) {
            list.add(model.get(i));
        }
    }

    public void setList(List<T> collection) {
        list.clear();
        List<Item<T>> items = Item.wrapAll(collection, Status.DEFAULT);
        list.addAll(items);
    }

    public List<T> getList() {
        List<T> temp = new ArrayList<>();
        for (Item<T> item : list) {
            temp.add(item.value);
        }
        return temp;
    }
    
    public List<T> getList(Status status) {
        List<T> temp = new ArrayList<>();
        for (Item<T> item : list) {
            if (item.status == status) {
                temp.add(item.value);
            }
        }
        return temp;
    }

    public Item<T> get(int index) {
        // An index at or past the end gives null. A negative index goes on to ArrayList.get, which
        // throws.
        if (index < list.size()) {
            return list.get(index);
        }
        return null;
    }
    
    /**
     * 获取相同状态数量
     */
    public int getCount(Status status) {
        int count = 0;
        for (Item<T> item : list) {
            if (item.status == status)
                ++count;
        }
        return count;
    }

    public int getCount() {
        return list.size();
    }

    public int indexOf(Item<T> item) {
        return list.indexOf(item);
    }

    /**
     * Returns true when the item was not present, so false only comes from a failed removal.
     */
    public synchronized boolean remove(Item<T> item) {
        if (list.contains(item)) {
            return list.remove(item);
        }
        return true;
    }

    public synchronized boolean remove(T t) {

        Item<T> obj = null;
        for (Item<T> item : list) {
            // Values match by identity (==), not equals, and only the first matching Item is
            // removed.
            if (item.value == t) {
                obj = item;
                break;
            }
        }
        if (obj != null) {
            return list.remove(obj);
        }
        return true;
    }

    public void sort(Comparator<ListModel.Item<T>> comparator) {
        Collections.sort(list, comparator);
    }


}
