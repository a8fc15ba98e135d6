/*
 * Static helpers shared by the app's screens: hiding the soft keyboard, putting a fragment into a
 * container with its arguments packed into a Bundle, wiring the top navigation bar found in a
 * layout, and sizing a ListView to its full content height. Every fragment loader follows the same
 * steps: build the arguments, set them on the fragment, replace the container's content, push the
 * change on the back stack under one shared name, and commit allowing state loss. The scrolling
 * home views call the list-sizing helper after they set their adapter and a zero divider.
 */
package com.syrovik.happy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrovik.happy.R;
import com.syrovik.happy.ui.fragment.BackHandledFragment;
import com.syrovik.happy.view.CustomTopNavigationBarView;

import java.io.Serializable;

public class ViewHelper {
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		// The input method manager hides the keyboard by a window token taken from the focused
		// view, so with nothing focused there is no token and the method returns without doing
		// anything.
		if (focused == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focused
				.getWindowToken(), 0);
	}

	/**
	 * Passes one string to the fragment. The Bundle is new, so any arguments the fragment held
	 * before are replaced, and setArguments has to run before the transaction adds the fragment.
	 * addToBackStack lets the back key undo the replace. commitAllowingStateLoss still commits
	 * after the activity has saved its state, but the change may be lost if the activity is later
	 * restored.
	 */
	public static void loadFragmentwithString(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity, String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		fragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}
	/**
	 * Two-pair variant of the loader above; if key2 equals key, the second putString overwrites
	 * the first value.
	 */
	public static void loadFragmentwithString(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity, String key, String value,String key2, String value2) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString(key2, value2);
		fragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Three-pair variant; CustomNewSellerView uses it to open SellerDetailFragment with the detail
	 * JSON, the seller id and the category name.
	 */
	public static void loadFragmentwithString(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity, String key, String value,String key2, String value2,String key3, String value3) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString(key2, value2);
		bundle.putString(key3, value3);
		fragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Carries one Serializable instead of a string, stored with putSerializable; the transaction
	 * steps match the string loaders.
	 */
	public static void loadFragmentwithSerilizable(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity, String key, Serializable value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, value);
		fragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Five-pair variant; keys are written in order, so a repeated key keeps the later value.
	 */
	public static void loadFragmentwithString(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity, String key, String value,String key2, String value2,String key3, String value3,String key4, String value4,String key5, String value5) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString(key2, value2);
		bundle.putString(key3, value3);
		bundle.putString(key4, value4);
		bundle.putString(key5, value5);
		fragment.setArguments(bundle);
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Replaces the container's content without setting arguments, so the fragment keeps any it
	 * already has. show also clears a hidden state on the fragment before the commit.
	 */
	public static void loadFragmentNotWithString(int layoutId, BackHandledFragment fragment,
			FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.show(fragment);
		ft.addToBackStack("tag");
		ft.commitAllowingStateLoss();
	}

	/**
	 * The given view must contain a CustomTopNavigationBarView with id navigationbar; otherwise
	 * findViewById returns null and the calls below fail. The listener and context are handed over
	 * before setData, which receives the button id, the title and the activity's support fragment
	 * manager.
	 */
	public static void setNavigationView(CustomTopNavigationBarView.TopNavitionButtonClickListener listener,
			View view, String title, FragmentActivity context, int buttonID) {
		CustomTopNavigationBarView navibar = (CustomTopNavigationBarView) view
				.findViewById(R.id.navigationbar);
		navibar.setBtnListener(listener);
		navibar.setContext(context);
		navibar.setData(buttonID, title, context.getSupportFragmentManager());
	}
	
	/**
	 * Same wiring as setNavigationView, plus setBack with the given background resource, applied
	 * before setData.
	 */
	public static void setNavigationViewWithChangeBtnBackGround(int backGroundId,CustomTopNavigationBarView.TopNavitionButtonClickListener listener,
			View view, String title, FragmentActivity context, int buttonID) {
		CustomTopNavigationBarView navibar = (CustomTopNavigationBarView) view
				.findViewById(R.id.navigationbar);
		navibar.setBtnListener(listener);
		navibar.setContext(context);
		navibar.setBack(backGroundId);
		navibar.setData(buttonID, title, context.getSupportFragmentManager());
	}
	
	/**
	 * Sets only the data; this variant gives the bar no listener and no context.
	 */
	public static void setNavigationViewNoButton(View view, String title, FragmentActivity context, int buttonID) {
		CustomTopNavigationBarView navibar = (CustomTopNavigationBarView) view
				.findViewById(R.id.navigationbar);
		navibar.setData(buttonID, title, context.getSupportFragmentManager());
	}
	
	/**
	 * Sizes the list to the sum of its rows, so the list does not scroll by itself and its parent
	 * sees the full content height. With no adapter, the layout is left untouched.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Builds a fresh row view for each position, with no recycled view. measure(0, 0)
            // means unspecified width and height, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 40 px with a 2 px
        // divider give 120 + 2 × 2 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again requests a new layout with the fixed height.
        listView.setLayoutParams(params);
	}
}
