/*
 * Builds a popup menu from Item entries, one inflated row per item showing its icon resource and
 * name. Tapping a row closes the popup and reports that row's index to the listener.
 */
package com.cyvolio.reader.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.reader.R;

import java.util.ArrayList;

/**
 * 书架右上角的下拉菜单
 */
public class HomeDropDownView extends PopupWindow {

	/**
	 * Menu entry; res is a drawable resource id used as the row icon.
	 */
	public static class Item {
		public String name;
		public int res;
	}

	public interface OnDropDownClickListener {
		void onClick(int index);
	}

	private OnDropDownClickListener mListener;

	public HomeDropDownView(Context context, ArrayList<Item> items) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < items.size(); i++) {
			// A final copy of the loop index, so each row's click reports its own position.
			final int index = i;
			// Inflating against the parent without attaching keeps the row layout's own size
			// parameters.
			View row = inflater.inflate(R.layout.adapter_home_drop_down_item, content, false);
			((ImageView) row.findViewById(R.id.item_icon)).setImageResource(items.get(i).res);
			((TextView) row.findViewById(R.id.item_name)).setText(items.get(i).name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the popup closes even when no listener is set.
					dismiss();
					if (mListener != null) {
						mListener.onClick(index);
					}
				}
			});
			content.addView(row);
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xff333333));
	}

	public void setOnDropDownClickListener(OnDropDownClickListener listener) {
		mListener = listener;
	}
}
