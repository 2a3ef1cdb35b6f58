/*
 * Binds a list to RecyclerView rows of one layout, and inflates a single placeholder row from
 * item_empty_data whenever the list is empty. Row count, view type and binding all branch on
 * getRealItemCount. An empty list yields one EMPTY row; otherwise there are as many rows as the
 * list size, or Integer.MAX_VALUE rows in infinite mode, whose positions map back to list indices
 * by modulo. On a GridLayoutManager, creating the placeholder also wraps the grid's span lookup so
 * that row fills the full width. Subclasses fill each row in convert.
 */
package com.live.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.lcb.R;

import java.util.List;

/**
 * RecyclerView通用适配器
 */
@SuppressWarnings("unchecked")
public abstract class RecyAdapter<T> extends RecyclerView.Adapter<RecyHolder> {

	private Context mContext;
    private int layoutId;
    private List<T> mList;
    
    /**
     * 是否无限滚动模式仅在Android 6.0以上设置有效
     */
    private boolean isInfinite;
    
    /**
     * 没有数据时显示的一行提示语，为null则使用默认的，无数据提示语
     */
	private String noDataTip = null;

	/**
	 * The empty row's view type, which RecyOnTouchListener ignores taps on.
	 */
	private final int EMPTY_VIEW = ItemViewType.EMPTY;
    
    /**
     * Keeps the caller's list itself; getDataList returns that same object, so edits through
     * either are seen on the next bind but need a notify call to redraw.
     */
    public RecyAdapter(Context context, int layoutId, List<T> list) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mList = list;
    }

	/**
	 * 设置列表是否为无限滚动（无限循环列表），该参数只在 Android 6.0（Api 包为23）及以上版本设置有效。
	 * @param isInfinite 是否开启参数设置
	 */
	public void setInfinite(boolean isInfinite) {
		// LOLLIPOP_MR1 is API 22, so only API 23 and up store the flag; on older versions the call
		// is ignored and the list stays finite.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			this.isInfinite = isInfinite;
		}
	}

	/**
	 * 返回列表是否支持无限滚动的参数值。
	 * @return 返回是否支持无限滚动的参数值
	 */
	public boolean isInfinite() {
		return isInfinite;
	}

	public String getNoDataTip() {
		return noDataTip;
	}

	/**
	 * 设置没有数据时显示的第一行提示语
	 * @param noDataTip 提示语
	 */
	public void setNoDataTip(String noDataTip) {
		// The tip is applied when the placeholder view is created, so a placeholder that already
		// exists keeps its earlier text.
		this.noDataTip = noDataTip;
	}

	/**
	 * 返回该适配器持有的数据列表。
	 *
	 * @return 返回该适配器持有的数据列表。
	 */
	public List<T> getDataList() {
		return this.mList;
	}

	@Override
    public RecyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == EMPTY_VIEW) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_empty_data, parent, false);
            if (parent instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    spanCount = gridLayoutManager.getSpanCount();
                    // The check stops the adapter from wrapping its own lookup again, so
                    // originSpanSizeLookup keeps the grid's previous lookup. The new lookup reads
                    // the manager's span count at call time. In a 3-column grid, an empty list
                    // gives the placeholder a span of 3; once data exists, it defers to the
                    // previous lookup, or uses 1 if there was none.
                    if (emptySpanSizeLookup != gridLayoutManager.getSpanSizeLookup()) {
                        originSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                        gridLayoutManager.setSpanSizeLookup(emptySpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                if (getRealItemCount() == 0) {
                                    return gridLayoutManager.getSpanCount();
                                }
                                return originSpanSizeLookup == null ? 1 : originSpanSizeLookup.getSpanSize(position);
                            }
                        });
                    }
                }
            }
            // With a null tip, the layout's own text stays.
            if (noDataTip != null) {
				((TextView)itemView.findViewById(R.id.text_no_data_tip)).setText(noDataTip);
			}
        } else {
            itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        return new RecyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyHolder holder, int position) {
    	int itemCount = getRealItemCount();
    	// Modulo maps infinite positions to list indices; for example, 5 items and position 12
    	// bind item 2. An empty list skips binding, which leaves the placeholder as inflated and
    	// avoids a modulo by zero.
    	if (itemCount != 0) convert(holder, mList.get((position % itemCount)));
    }
    
    private int spanCount = 1;
    private GridLayoutManager.SpanSizeLookup emptySpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (getRealItemCount() == 0) {
                return spanCount;
            }
            return originSpanSizeLookup == null ? 1 : originSpanSizeLookup.getSpanSize(position);
        }
    };
    
    /**
     * The grid's lookup from before the wrapper was installed; when it is null, every data row
     * takes one span.
     */
    private GridLayoutManager.SpanSizeLookup originSpanSizeLookup;

    public abstract void convert(RecyHolder holder, T t);

    @Override
    public int getItemCount() {
        if (getRealItemCount() == 0) {
            return 1;
        }
		// Infinite mode reports Integer.MAX_VALUE rows so the list keeps wrapping around; every
		// position then needs getRealPosition or modulo to reach the data.
		return isInfinite ? Integer.MAX_VALUE : mList.size();
	}
    
    @Override
    public int getItemViewType(int position) {
        // Data rows fall through to the base adapter's default type 0, which RecyOnTouchListener
        // handles in its default branch.
        if (getRealItemCount() == 0) {
            return EMPTY_VIEW;
        } else {
            return super.getItemViewType(position);
        }
    }

	/**
	 * 返回当前适配器数据中真实的数量。
	 * @return 当前数据真实个数。
	 */
	public int getRealItemCount() {
		return mList.size();
	}

	/**
	 * 获取处理后真实的位置
	 * @param adapterPosition Adapter里的位置
	 * @return 数据中的位置
	 */
	public int getRealPosition(int adapterPosition) {
		// With no data the position is returned unchanged, which avoids a division by zero;
		// otherwise, for example, 4 items and position 10 give 2.
		if (getRealItemCount() == 0) return adapterPosition;
		return adapterPosition % getRealItemCount();
	}

	/**
     * 点击回调接口
     */
    public interface OnItemClickListener {
        /**
         * RecyOnTouchListener passes a list index here when the adapter is infinite, and the raw
         * layout position otherwise.
         */
        void onClick(View view, int adapterPosition);
    }


    /**
     * 长按回调接口
     */
    public interface OnItemLongClickListener {
        /**
         * RecyOnTouchListener discards the returned value.
         */
        boolean onLongClick(View view, int adapterPosition);
    }

	/**
	 * 删除指定Item项，为Adapter数据量中的位置。
	 * @param pos Adapter里的位置。
	 */

	public void removeItem(int pos) {
		// The list index comes from the modulo, but the notification uses the adapter position
		// passed in. Removing the last item leaves row 0 to the placeholder, so that row changes.
		mList.remove(getRealPosition(pos));
		if (getRealItemCount() == 0) notifyItemChanged(0);
		else notifyItemRemoved(pos);
	}

	/**
	 * 添加数据到头部
	 * @param data 数据
	 */
	public void addItem(T data) {
		mList.add(0, data);
		// The first item takes the placeholder's row 0 and adds no row.
		if (getRealItemCount() > 1) notifyItemInserted(0);
		// Rebinds from row 0 so every shown row picks up its shifted item.
		notifyItemRangeChanged(0, getItemCount());
	}
}
