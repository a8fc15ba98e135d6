/*
 * A title bar that inflates its own layout, shows one optional control chosen by setData, and
 * reports taps to a single TopNavitionButtonClickListener as string keys. Its back area either
 * pops the FragmentManager given to setData or posts a BackEvent on the default EventBus when that
 * back stack is empty. Its search field and search icon read the trimmed text of the same
 * EditText: the field loads a search results fragment itself, while the icon hands the text to the
 * listener. The host should call setContext, setBtnListener and setData before the user interacts,
 * because these handlers dereference activity, the listener and the manager.
 */
package com.syrovik.happy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.interfaces.BackEvent;
import com.syrovik.happy.ui.fragment.SearchSellerListFragment;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;

import de.greenrobot.event.EventBus;

public class CustomTopNavigationBarView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Receives every button tap as a string key from onClick, including the typed keyword from the
	 * search icon.
	 */
	private TopNavitionButtonClickListener buttonClickListener = null;
	View view;
	TextView titletv;
	RelativeLayout rl_customBackview;
	RelativeLayout rl_share;
	RadioButton loginBtn, registerbtn, sharebtn, logoutBtn, searchBtn, addbtn,
			editebtn;
	EditText searchEt;
	/**
	 * Set only by setData; while it is null, taps on the back area do nothing.
	 */
	private FragmentManager manager;
	private BackButtonClickListener backButtonClickListener = null;
	private int buttonId;
	private int requestId;
	private String pagetitle;
	FrameLayout fragmentlayout;
	private ImageView im_search;

	/**
	 * Used for toasts, fragment loading and hiding the keyboard, so it must be set through
	 * setContext before the search field or icon is used.
	 */
	FragmentActivity activity;

	@SuppressLint("NewApi")
	public CustomTopNavigationBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor ends in initView, so the bar is built the same way from code or XML.
		this.initView(context);
	}

	public CustomTopNavigationBarView(Context context, AttributeSet attr) {
		super(context, attr);
		this.initView(context);
	}

	public CustomTopNavigationBarView(Context context) {
		super(context);
		this.initView(context);
	}

	public void setBtnListener(
			TopNavitionButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public void setBackBtnListener(
			BackButtonClickListener backButtonClickListener) {
		this.backButtonClickListener = backButtonClickListener;
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout's children are attached to the bar and the returned
		// view is the bar itself, which findviews then searches.
		view = inflater.inflate(R.layout.custom_navigation_bar_view, this);
		// findviews must run first, because setListenerForButton dereferences every view it looks
		// up.
		this.findviews();
		this.setListenerForButton();
		titletv.setClickable(false);

	}

	private void findviews() {
		rl_customBackview = (RelativeLayout) view
				.findViewById(R.id.rl_customBackview);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
		titletv = (TextView) view.findViewById(R.id.pagetitle);
		searchBtn = (RadioButton) view.findViewById(R.id.searchbtn);
		loginBtn = (RadioButton) view.findViewById(R.id.loginbtn);
		logoutBtn = (RadioButton) view.findViewById(R.id.logoutbtn);
		searchEt = (EditText) view.findViewById(R.id.et_search);
		sharebtn = (RadioButton) view.findViewById(R.id.sharebtn);
		addbtn = (RadioButton) view.findViewById(R.id.addbtn);
		editebtn = (RadioButton) view.findViewById(R.id.editebtn);
		registerbtn = (RadioButton) view.findViewById(R.id.registerbtn);
		fragmentlayout = (FrameLayout) view.findViewById(R.id.fragmentlayout);
		im_search = (ImageView) view.findViewById(R.id.im_search);

	}

	/**
	 * All of these controls share this view as their click listener, and onClick tells them apart
	 * by id.
	 */
	private void setListenerForButton() {
		rl_customBackview.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerbtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		addbtn.setOnClickListener(this);
		editebtn.setOnClickListener(this);
		im_search.setOnClickListener(this);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// IME_ACTION_UNSPECIFIED is also the action id reported when a hardware Enter key
				// is pressed, so that key submits the search as well.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Blank or whitespace-only input only shows a toast. Otherwise the trimmed
					// text goes to SearchSellerListFragment under "searchkeyword". setContext must have
					// been called first, because activity is used here.
					if ("".equals(searchEt.getText().toString().trim())) {
						ToastUtil.showToast(activity, "请输入搜索内容");
					} else {
						ViewHelper.loadFragmentwithString(
								R.id.fragment_homelayout,
								new SearchSellerListFragment(), activity,
								"searchkeyword", searchEt.getText().toString().trim());
					}
				}

				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search is started.
				return false;
			}
		});


	}

	public void setContext(FragmentActivity activity) {
		this.activity = activity;
	}

	public void setBack(int back) {
		// Only the add button's background changes; its visibility is still controlled by setData.
		addbtn.setBackgroundResource(back);
	}

	/**
	 * Stores the manager for back handling, sets the title, and then makes at most one control
	 * visible, chosen by id; controls that are not chosen keep the visibility they already have.
	 * For example, setData(R.id.sharebtn, "title", fm) shows only the share button, while
	 * R.id.et_search shows the fragment container and R.id.searchbtn shows the share row.
	 */
	public void setData(int id, String pagetitle, FragmentManager manager) {

		this.manager = manager;
		titletv.setText(pagetitle);
		switch (id) {
		case R.id.et_search:
			fragmentlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.searchbtn:
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.loginbtn:
			loginBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.registerbtn:
			registerbtn.setVisibility(View.VISIBLE);
			break;
		case R.id.logoutbtn:
			logoutBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.sharebtn:
			sharebtn.setVisibility(View.VISIBLE);

			break;
		case R.id.addbtn:
			addbtn.setVisibility(View.VISIBLE);
			break;

		case R.id.editebtn:
			editebtn.setVisibility(View.VISIBLE);
			break;
		// The literal 10 hides the logout button rather than showing a control.
		case 10:
			logoutBtn.setVisibility(View.GONE);
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to a fixed key that the listener compares against, for example
		// "search" or "logoutbtn"; buttonClickListener must already be set, because it is called
		// without a null check.
		switch (v.getId()) {
		case R.id.searchbtn:
			this.buttonClickListener.requestBtnListener("search");
			break;
		case R.id.loginbtn:
			this.buttonClickListener.requestBtnListener("login");
			break;
		case R.id.logoutbtn:
			this.buttonClickListener.requestBtnListener("logoutbtn");
			break;
		case R.id.registerbtn:
			this.buttonClickListener.requestBtnListener("registerbtn");
			break;
		case R.id.sharebtn:
			this.buttonClickListener.requestBtnListener("sharebtn");
			break;
		case R.id.addbtn:
			this.buttonClickListener.requestBtnListener("addbtn");
			break;
		case R.id.editebtn:
			this.buttonClickListener.requestBtnListener("editebtn");
			break;
		case R.id.im_search:
			// The icon sends the trimmed keyword itself as the key rather than a fixed name, so "
			// tea " arrives as "tea" and blank input arrives as "".
			if (searchEt.getText().toString().trim() == null
					|| "".equals(searchEt.getText().toString().trim())) {
				buttonClickListener.requestBtnListener("");
			} else {
				buttonClickListener.requestBtnListener(searchEt.getText()
						.toString().trim());
			}
			// The keyboard is toggled closed only when the window's softInputMode is 0, that is,
			// when no state or adjust flags are set on the window.
			if (activity.getWindow().getAttributes().softInputMode == 0) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS); // 关闭软键盘
			}

			break;
		case R.id.rl_customBackview:
			if (manager != null) {
				// With an empty back stack there is nothing to pop, so a BackEvent("back") is
				// posted for an EventBus subscriber to handle; otherwise this view is unregistered
				// from EventBus and the top fragment is popped.
				if (manager.getBackStackEntryCount() == 0) {
					EventBus.getDefault().post(new BackEvent("back"));
				} else {
					EventBus.getDefault().unregister(this);
					manager.popBackStack();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Callback for the bar's buttons; the argument is either a fixed key from onClick or the
	 * search keyword from the icon.
	 */
	public interface TopNavitionButtonClickListener {
		public abstract void requestBtnListener(String id);
	}

	public interface BackButtonClickListener {
		public abstract void requestBackBtnListener(String id);
	}

}
