/*
 * A TextWatcher that checks the length of the text after each change against the bounds given to
 * its constructor and shows a toast when the length is outside them. It only warns and never trims
 * or blocks input.
 */
package com.syrovik.happy.view;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.syrovik.happy.util.ToastUtil;

/**
 * 自定义对象TextWatcher
 */

public class LengthWatcher implements TextWatcher {
	private int maxLen = 0;
	private int minLen = 0;
	private EditText editText = null;
	private FragmentActivity context;
	Handler handler;

	public LengthWatcher(int maxLen, int minLen, EditText editText,
			FragmentActivity context) {
		this.maxLen = maxLen;
		this.minLen = minLen;
		this.context = context;
		this.editText = editText;
		// A Handler built without a Looper posts to the constructing thread, so the toasts run on
		// that thread's queue.
		handler = new Handler();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int len = s.length();
		// Both bounds are checked separately. With minLen 6, typing "abc" gives a length of 3, so
		// one toast is posted for each keystroke until six characters are entered.
		if (len > maxLen) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(context, "密码只能是6到22位的字母或数字");
				}
			});
		}
		if (len < minLen) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(context, "密码只能是6到22位的字母或数字");
				}
			});
		}

	}

}
