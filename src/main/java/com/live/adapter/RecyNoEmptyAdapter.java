/*
 * Binds a list to RecyclerView rows of a single layout, with no placeholder and no infinite mode.
 * Adapter positions therefore equal list indices, and an empty list shows no rows. Subclasses fill
 * each row in convert.
 */
package com.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用适配器
 */
@SuppressWarnings("unchecked")
public abstract class RecyNoEmptyAdapter<T> extends RecyclerView.Adapter<RecyHolder> {

	private Context mContext;
	private int layoutId;
	private List<T> mList;

	/**
	 * Keeps the caller's list; getDataList returns that same object.
	 */
	public RecyNoEmptyAdapter(Context context, int layoutId, List<T> list) {
		this.mContext = context;
		this.layoutId = layoutId;
		this.mList = list;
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
		View itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		return new RecyHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyHolder holder, int position) {
		convert(holder, mList.get(position));
	}


	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * 点击回调接口
	 */
	public interface OnItemClickListener {
		void onClick(View view, int adapterPosition);
	}


	/**
	 * 长按回调接口
	 */
	public interface OnItemLongClickListener {
		boolean onLongClick(View view, int adapterPosition);
	}

	/**
	 * 删除指定Item项，为Adapter数据量中的位置。
	 *
	 * @param pos Adapter里的位置。
	 */

	public void removeItem(int pos) {
		// An out-of-range position makes List.remove throw before any notify is sent.
		mList.remove(pos);
		notifyItemRemoved(pos);
	}

	public abstract void convert(RecyHolder holder, T t);

	/**
	 * 添加数据到头部
	 *
	 * @param data 数据
	 */
	public void addItem(T data) {
		mList.add(0, data);
		// The insert is announced first, then every row from 0 is rebound so the positions shown
		// on rows update.
		notifyItemInserted(0);
		notifyItemRangeChanged(0, getItemCount());
	}
}
