/*
 * Feeds an array of bitmaps to a list-style widget, one ImageView per entry, with the position as
 * the item id. setBitmaps swaps in a whole new array by reference and notifies observers so the
 * widget redraws.
 */
package com.drararo.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 截图列表
 */
final class BitmapGalleryAdapter extends BaseAdapter {

	private final Context context;
	private Bitmap[] bitmaps;

	BitmapGalleryAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	public void setBitmaps(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bitmaps.length;
	}

	@Override
	public Object getItem(int position) {
		return bitmaps[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; any other view is replaced by a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		imageView.setImageBitmap(bitmaps[position]);
		return imageView;
	}
}
