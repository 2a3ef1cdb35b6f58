/*
 * Turns taps and long presses on RecyclerView rows into item callbacks. onInterceptTouchEvent
 * remembers the first RecyclerView it sees and feeds every event to a GestureDetector. The
 * detector's handlers find the row under the touch and map its position through getRealPosition
 * for an infinite RecyAdapter. They then call the listener unless the row's view type is TYPE_PULL
 * or EMPTY. Events are never consumed, so the RecyclerView still handles them as usual.
 */
package com.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView触屏相应接口
 */
public class RecyOnTouchListener extends RecyclerView.SimpleOnItemTouchListener {

	/**
	 * 点击回调接口
	 */
	private RecyAdapter.OnItemClickListener clickListener = null;
	/**
	 * 长按回调接口
	 */
	private RecyAdapter.OnItemLongClickListener longClickListener = null;

	private Context mContext = null;

	/**
	 * Taken from the first intercepted event and never replaced, so sharing one listener between
	 * RecyclerViews resolves every touch against the first.
	 */
	private RecyclerView mRecyclerView = null;

	private GestureDetector mGestureDetector = null;

	/**
	 * 完整的构造函数
	 *
	 * @param context 上下文资源
	 * @param onLongClickListener 长按回调接口
	 * @param onClickListener 点击回调接口
	 */
	public RecyOnTouchListener(Context context, RecyAdapter.OnItemLongClickListener onLongClickListener, RecyAdapter.OnItemClickListener onClickListener) {
		// Either listener may be null; a gesture with no listener set is ignored.
		mContext = context;
		setLongClickListener(onLongClickListener);
		setClickListener(onClickListener);

		mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

			/**
			 * 响应长按
			 * @param event 触摸事件
			 */
			@Override
			public void onLongPress(MotionEvent event) {
				super.onLongPress(event);

				if (longClickListener != null && mRecyclerView != null) {
					// findChildViewUnder returns null when the press lands outside any row, and
					// then nothing is called.
					View view = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
					if (view != null) {
						int adapterPosition = mRecyclerView.getChildLayoutPosition(view);
						if (mRecyclerView.getAdapter() instanceof RecyAdapter) {
							RecyAdapter adapter = (RecyAdapter) mRecyclerView.getAdapter();
							// Infinite rows are mapped to list indices; for example, 5 items and
							// row 13 report 3. The view type is then looked up with that index.
							if (adapter.isInfinite()) {//如果是无限列表
								adapterPosition = adapter.getRealPosition(adapterPosition);
							}
						}
						int viewType = mRecyclerView.getAdapter().getItemViewType(adapterPosition);
						// RecyAdapter data rows report type 0 and reach the default branch, and
						// TYPE_NORMAL covers RecyLoadMoreAdapter rows; footer and placeholder rows
						// are ignored.
						switch (viewType) {
							case ItemViewType.TYPE_NORMAL:
								longClickListener.onLongClick(view, adapterPosition);
								break;
							case ItemViewType.TYPE_PULL:
								break;
							case ItemViewType.EMPTY:
								break;
							default:
								longClickListener.onLongClick(view, adapterPosition);
						}
					}
				}
			}

			/**
			 * 响应单击
			 * @param event 触摸事件
			 * @return 是否处理
			 */
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				if (clickListener != null && mRecyclerView != null) {
					View view = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
					if (view != null) {
						int adapterPosition = mRecyclerView.getChildLayoutPosition(view);
						if (mRecyclerView.getAdapter() instanceof RecyAdapter) {
							RecyAdapter adapter = (RecyAdapter) mRecyclerView.getAdapter();
							if (adapter.isInfinite()) {//如果是无限列表
								adapterPosition = adapter.getRealPosition(adapterPosition);
							}
						}
						int viewType = mRecyclerView.getAdapter().getItemViewType(adapterPosition);
						switch (viewType) {
							case ItemViewType.TYPE_NORMAL:
								clickListener.onClick(view, adapterPosition);
								break;
							case ItemViewType.TYPE_PULL:
								break;
							case ItemViewType.EMPTY:
								break;
							default:
								clickListener.onClick(view, adapterPosition);
						}
						// True whenever a row was hit, even a skipped one, but the detector's
						// result is discarded in onInterceptTouchEvent.
						return true;
					}
				}
				return super.onSingleTapUp(event);
			}
		});
	}

	/**
	 * 只设置点击回调的构造函数
	 *
	 * @param context 上下文资源
	 * @param clickListener 点击回调接口
	 */
	public RecyOnTouchListener(Context context, RecyAdapter.OnItemClickListener clickListener) {
		this(context, null, clickListener);
	}

	/**
	 * 只设置长按回调的构造函数
	 *
	 * @param context 上下文资源
	 * @param longClickListener 长按回调接口
	 */
	public RecyOnTouchListener(Context context,
							   RecyAdapter.OnItemLongClickListener longClickListener) {
		this(context, longClickListener, null);
	}

	/**
	 * 设置点击回调
	 *
	 * @param listener 点击回调接口
	 */
	public void setClickListener(RecyAdapter.OnItemClickListener listener) {
		clickListener = listener;
	}

	/**
	 * 设置长按回调
	 *
	 * @param listener 长按回调接口
	 */
	public void setLongClickListener(RecyAdapter.OnItemLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		if (mRecyclerView == null)
			mRecyclerView = rv;

		// Every event, including moves and ups, must reach the detector for it to recognize taps
		// and long presses.
		mGestureDetector.onTouchEvent(e);

		// Returning false leaves the event to the RecyclerView, so scrolling still works.
		return false;
	}


}
