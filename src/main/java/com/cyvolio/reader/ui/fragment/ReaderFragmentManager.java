/*
 * Static helpers map three string tags to fragment types and place those fragments into a
 * container of a FragmentActivity through the support FragmentManager. Every helper that returns a
 * fragment first looks one up by tag and builds a new one only when none is registered.
 */
package com.cyvolio.reader.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ReaderFragmentManager {
	public static final String TAG_BOOK_STORE = "book_store";
	public static final String TAG_LOCAL = "local";
	public static final String TAG_USERINFO = "user_info";
	
	/**
	 * An unknown tag yields a plain empty Fragment, so the result is never null.
	 */
	public static Fragment getFragmentInstanceByTag(String tag){
		Fragment fragment = null;
		
		if (TAG_BOOK_STORE.equals(tag)) {
			fragment = new BookStoreFragment();
		} else if (TAG_LOCAL.equals(tag)) {
			fragment = new LocalBookFragment();
		} else if (TAG_USERINFO.equals(tag)) {
			fragment = new UserInfoFragment();
		}
		if (fragment == null) {
			fragment = new Fragment();
		}
		
		return fragment;
	}
	
	public static Fragment switchPageFragment(FragmentActivity activity, int group_id, String tag) {
		return switchPageFragment(activity, group_id, tag, true);
	}

	/**
	 * Replaces the container's content, reusing any instance registered under the tag. The
	 * back-stack entry is named by the tag, and the two-argument form always adds it.
	 */
	public static Fragment switchPageFragment(FragmentActivity activity, int group_id, String tag, boolean addToBack) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(tag);

		if (fragment == null) {
			fragment = getFragmentInstanceByTag(tag);
		}
		
		ft.replace(group_id, fragment, tag);
		
		if(addToBack) {
			ft.addToBackStack(tag);
		}
		ft.commit();
		
		return fragment;
	}
	
	/**
	 * Adds a new fragment, or shows an existing one, for example one hidden by hideFragment.
	 */
	public static Fragment addFragment(FragmentActivity activity, int group_id, String tag) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(tag);

		if (fragment == null) {
			fragment = getFragmentInstanceByTag(tag);
			ft.add(group_id, fragment, tag);
		} else {
			ft.show(fragment);
		}
		
		ft.commit();
		
		return fragment;
	}
	
	/**
	 * Returns null and commits nothing when no fragment has the tag.
	 */
	public static Fragment hideFragment(FragmentActivity activity, String tag) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(tag);
		if(fragment!=null){
			ft.hide(fragment);
			ft.commit();
		}
		return fragment;
	}
	
	/**
	 * A newly built instance is returned without being added to the manager.
	 */
	public static Fragment getLocalFragment(FragmentActivity activity, String tag) {
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = getFragmentInstanceByTag(tag);
		} 
		return fragment;
	}
	
}
