/*
 * Shows brands grouped by first letter: each RecyclerGridView row becomes a letter label over a
 * grid of its Trademark names, and a tap in a grid goes to the gridViewOnItemClickListener with
 * that row's trademark. Section lookup treats each row's letter, as a char code, as its section,
 * so an index bar can jump from a letter to its row.
 */
package net.valritor.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.valritor.video.R;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.SectionIndexer;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.RecyclerGridView;
import net.valritor.video.bean.Trademark;
import net.valritor.video.view.MyGridView;

/**
 * 按首字母分组的品牌列表：每一行是一个字母和该字母下品牌的网格。
 */
public class SortRecyclerListAdapter extends RecyclerView.Adapter<SortRecyclerListAdapter.SectionHolder> implements SectionIndexer {

    public interface gridViewOnItemClickListener {
        void onItemClick(Trademark trademark, int position);
    }

    private Context mContext;
    private List<RecyclerGridView> mList;
    private gridViewOnItemClickListener onItemClickListener;

    public SortRecyclerListAdapter(Context context, List<RecyclerGridView> list) {
        mContext = context;
        mList = list;
    }

    public void setListViewOnItemClickListener(gridViewOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sort_brand_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        // Each row's list must be non-empty: its first trademark supplies the trimmed letter.
        final List<Trademark> trademarks = mList.get(position).getList();
        holder.letterTv.setText(trademarks.get(0).getFirst_letter().trim());
        // A fresh grid adapter is set on every bind, so a recycled holder shows the new row's
        // brands.
        holder.brandGv.setAdapter(new CommonAdapter<Trademark>(mContext, trademarks, R.layout.item_sort_brand_name) {
            @Override
            public void convert(ViewHolder helper, Trademark item, int position) {
                helper.setText(R.id.tv_brand_name, item.getName());
            }
        });
        holder.brandGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // trademarks is this row's list captured at bind time, so position is an index
                    // within the tapped grid, not the whole list.
                    onItemClickListener.onItemClick(trademarks.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[getItemCount()];
        for (int i = 0; i < sections.length; i++) {
            // Each row's letter char becomes a one-character string, e.g. rows A, B, D give {"A",
            // "B", "D"}.
            sections[i] = String.valueOf((char) getSectionForPosition(i));
        }
        return sections;
    }

    /**
     * @param sectionIndex the letter as a char
     * @return the row of that letter, -1 when there is none
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            // Linear scan for the first row whose letter matches, e.g. 'D' with rows A, B, D gives
            // 2 and 'C' gives -1.
            if (getSectionForPosition(i) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the letter of the row, as a char
     */
    @Override
    public int getSectionForPosition(int position) {
        // Uses the first trademark's first_letter, trimmed, so it must not be blank.
        return mList.get(position).getList().get(0).getFirst_letter().trim().charAt(0);
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView letterTv;
        MyGridView brandGv;

        SectionHolder(View itemView) {
            super(itemView);
            letterTv = (TextView) itemView.findViewById(R.id.tv_letter);
            // The cast needs gv_brand in the section layout to be a MyGridView.
            brandGv = (MyGridView) itemView.findViewById(R.id.gv_brand);
        }
    }
}
