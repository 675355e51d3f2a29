/*
 * Adapts a list of items to a ListView. For a new row, getView creates a holder of the given class
 * by reflection and lets it inflate the layout. Every row, new or recycled, is then bound through
 * the holder read from the view's tag.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A list's adapter: each row is inflated from one layout by a new holder of the given class, which
 * binds the row's item.
 */
public class ItemAdapter<T> extends BaseAdapter {
    private final List<T> items;
    private final Class<? extends ItemHolder<T>> holderClass;
    private final int itemLayout;

    /**
     * listView is not kept. items is held by reference, so changes to that list show once the
     * adapter is notified.
     */
    public ItemAdapter(ListView listView, List<T> items, Class<? extends ItemHolder<T>> holderClass, int itemLayout) {
        this.items = items;
        this.holderClass = holderClass;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows already carry their holder in the tag, so only new rows pay for reflection
        // and inflation.
        if (view == null) {
            view = ((ItemHolder<T>) ReflectUtils.newInstance(holderClass)).inflate(itemLayout);
        }
        ((ItemHolder<T>) view.getTag()).bind(position, getItem(position));
        return view;
    }
}
