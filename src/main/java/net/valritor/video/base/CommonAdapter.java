/*
 * Presents a caller-held list in a list or grid view. Count, item and id all come straight from
 * that list. Each row is fetched through ViewHolder.get, which inflates a new row or reuses a
 * recycled one, and the subclass's convert() then fills it.
 */
package net.valritor.video.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list the caller keeps (change it, then notifyDataSetChanged); each row is the item
 * layout, filled by convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move with the list: after an insert at index 0, the item
        // that had id 3 gets id 4.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null for a row that has never been built; otherwise it is an earlier row
        // of this adapter, and get() hands back the holder stored on it.
        ViewHolder helper = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);
}
