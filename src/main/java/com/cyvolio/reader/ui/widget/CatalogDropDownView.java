/*
 * Shows sort options by name in a popup list; choosing a row closes the popup and passes the
 * matching Catalog to the listener. Row positions equal indexes in catalogs, because the name list
 * is built from it in the same order.
 */
package com.cyvolio.reader.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvolio.reader.model.Catalog;

import java.util.ArrayList;

/**
 * 分类页的排序下拉菜单
 */
public class CatalogDropDownView extends PopupWindow {

	public interface OnDropDownClickListener {
		void onClick(View view, Catalog object);
	}

	private OnDropDownClickListener mListener;

	public CatalogDropDownView(Context context, final ArrayList<Catalog> catalogs) {
		super(context);
		ArrayList<String> names = new ArrayList<String>();
		for (Catalog catalog : catalogs) {
			names.add(catalog.sortname);
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first means the popup closes even when no listener is set.
				dismiss();
				if (mListener != null) {
					mListener.onClick(view, catalogs.get(position));
				}
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable, the popup takes key events such as back while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xff333333));
	}

	public void setOnDropDownClickListener(OnDropDownClickListener listener) {
		mListener = listener;
	}
}
