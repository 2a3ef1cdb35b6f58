/*
 * Binds a list to RecyclerView rows and appends one footer row whose content reflects a load
 * status. getItemCount is always the list size plus one. With data, the last position is the
 * TYPE_PULL footer; with an empty list, the single row is the EMPTY placeholder. The set*Status
 * methods change mStatus and rebind the row at index size, and LoadMoreScrollListener calls
 * setLoadingStatus when the list is scrolled to its end.
 */
package com.live.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.live.lcb.R;

import java.util.List;

public abstract class RecyLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyHolder> {
    private static final String TAG = "RecyclerCommonAdapter";
    private static final int STATUS_LOADING = 0;
    private static final int STATUS_NO_MORE = 1;
    private static final int STATUS_NORMAL = 3;

    private Context mContext;
    private int mLayoutId;
    private List<T> mDatas;
    private LayoutInflater mInflater;
    /**
     * Starts at normal, where the footer shows neither line; only the set*Status methods change
     * it.
     */
    private int mStatus = STATUS_NORMAL;
    /**
     * Cleared the first time a row is created inside a GridLayoutManager and never set back here,
     * so grids never show the finished line.
     */
    private boolean showNotMore = true;

    public RecyLoadMoreAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(RecyHolder holder, T t);

    @Override
    public RecyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = mLayoutId;
        // Casts the parent to RecyclerView, so any other parent throws ClassCastException.
        if (((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            showNotMore = false;
        }

        switch (viewType) {
        case ItemViewType.EMPTY:
            id = R.layout.item_empty_data;
            break;
        case ItemViewType.TYPE_PULL:
            id = R.layout.item_load_footer;
            break;
        // TYPE_NORMAL lands here and uses the item layout.
        default:
            break;
        }
        return new RecyHolder(mInflater.inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyHolder holder, int position) {
        switch (getItemViewType(position)) {
        case ItemViewType.TYPE_PULL:
            LinearLayout loadMoreLine = holder.getView(R.id.load_more_line);
            RelativeLayout loadFinishLine = holder.getView(R.id.load_finish_line);

            // Both lines are hidden first because a reused footer may still show the previous
            // status.
            loadMoreLine.setVisibility(View.GONE);
            loadFinishLine.setVisibility(View.GONE);

            switch (mStatus) {
            case STATUS_NO_MORE:
                if (showNotMore) {
                    loadFinishLine.setVisibility(View.VISIBLE);
                } else {// Grid布局不显示
                    loadFinishLine.setVisibility(View.GONE);
                }
                break;
            case STATUS_LOADING:
                loadMoreLine.setVisibility(View.VISIBLE);
                break;
            }
            break;
        case ItemViewType.TYPE_NORMAL:
            // Data rows come before the footer, so the position is also the list index.
            convert(holder, mDatas.get(position));
            break;
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items give 11 rows with the footer at position 10, and 0 items give the
        // single placeholder row.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() == 0) {
            return ItemViewType.EMPTY;
        } else {
            return position == mDatas.size() ? ItemViewType.TYPE_PULL : ItemViewType.TYPE_NORMAL;
        }

    }

    public void setLoadingStatus() {
        mStatus = STATUS_LOADING;
        // mDatas.size() is the footer's position, or the placeholder's when the list is empty.
        notifyItemChanged(mDatas.size());
    }

    public void setNoMoreStatus() {
        mStatus = STATUS_NO_MORE;
        notifyItemChanged(mDatas.size());
    }

    public void setNormalStatus() {
        mStatus = STATUS_NORMAL;
        notifyItemChanged(mDatas.size());
    }
}
