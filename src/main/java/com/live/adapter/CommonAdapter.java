/*
 * Adapts a list to Android's BaseAdapter: getView obtains a holder from ViewHolder.get with the
 * layout id and the recycled convertView, hands it and the item at that position to the subclass's
 * convert, and returns the holder's view.
 */
package com.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
	protected static final String TAG = "CommonAdapter";
	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;


	/**
	 * Copies the array into a new list, so later edits to the array are not seen; a null array
	 * throws NullPointerException in the loop.
	 */
	public CommonAdapter(Context context, int layoutId, T[] datas)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDatas = new ArrayList<>();
		for (T t : datas)
		{
			mDatas.add(t);
		}
		mLayoutId = layoutId;
	}

	/**
	 * Keeps the caller's list itself, so its later edits show on the next redraw.
	 */
	public CommonAdapter(Context context, int layoutId, List<T> datas)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public T getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an item's id changes when rows before it are inserted
		// or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(viewHolder, mDatas.get(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);

}
