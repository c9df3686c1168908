/*
 * Inflates one row of an item layout and caches its child views by id, so rebinding a recycled row
 * skips findViewById. CommonAdapter obtains a holder through get(), which builds a holder for a
 * new row or returns the one kept in the row's tag. Each setter looks up a child through getView,
 * casts it to the widget it needs, applies the value and returns the holder, so calls can be
 * chained.
 */
package net.valritor.video.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.utils.ImageHelper;

/**
 * Row holder of CommonAdapter: keeps the row view and the child views already looked up.
 */
public class ViewHolder {

    /**
     * Maps view id to child view; it starts empty and is filled lazily by getView.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private final Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mContext = context;
        // The parent supplies layout params, but attachToRoot is false because the list view
        // attaches the returned row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Kept under its own key: rows may use their plain tag (MyCommentActivity keeps the position there).
        mConvertView.setTag(R.id.view_holder, this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled row is returned with its stored holder unchanged, so this relies on every row
        // of one adapter using the same item layout.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag(R.id.view_holder);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // If the row has no view with this id, null is cached, and since null reads as a miss it
        // is looked up again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Because of erasure the real cast happens where the result is assigned, so asking for the
        // wrong widget type throws ClassCastException at that call site.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        // If the id is missing from the row, view is null and setText throws NullPointerException;
        // the image setters below fail the same way.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Shows the number itself (not a string resource).
     */
    public ViewHolder setText(int viewId, int value) {
        return setText(viewId, String.valueOf(value));
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageHelper.load(mContext, view, url);
        return this;
    }
}
