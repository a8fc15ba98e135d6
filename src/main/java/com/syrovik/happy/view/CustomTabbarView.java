/*
 * A bottom tab bar of five radio buttons inflated from custom_tab_view. The buttons are kept in
 * btnList in the order home, near, datalist, share, mine, so tab indexes run from 0 to 4. A click
 * on any button goes to onClick, which turns the clicked view into its list index and passes it to
 * setSelectIndex. That method checks only the button at the index, unchecks the rest and tells the
 * registered listener.
 */
package com.syrovik.happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.syrovik.happy.R;

import java.util.ArrayList;

public class CustomTabbarView extends RelativeLayout implements View.OnClickListener{
	private RadioButton homeBtn,nearBtn,dataListBtn,shareBtn,mineBtn;
	private CustomTabbarViewLinstener linstener;
	public CustomTabbarView(Context context) {
		super(context);
		init(context);
	}
	public CustomTabbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CustomTabbarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setCustomTabbarViewLinstener(CustomTabbarViewLinstener linstener){
		this.linstener = linstener;
	}
	/**
	 * Field initializers run before any constructor body, so the list already exists when init
	 * fills it.
	 */
	ArrayList<RadioButton> btnList = new ArrayList<RadioButton>();
	
	/**
	 * Runs from each constructor; the order of the add calls fixes the index every other method
	 * uses.
	 */
	public void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_tab_view,this);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.tabgroup);
        homeBtn = (RadioButton)view.findViewById(R.id.home);
        nearBtn = (RadioButton)view.findViewById(R.id.near);
        dataListBtn = (RadioButton)view.findViewById(R.id.datalist);
        shareBtn = (RadioButton)view.findViewById(R.id.share);
        mineBtn = (RadioButton)view.findViewById(R.id.mine);
       
        btnList.add(homeBtn);
        btnList.add(nearBtn);
        btnList.add(dataListBtn);
        btnList.add(shareBtn);
        btnList.add(mineBtn);
        for (int j = 0; j < btnList.size(); j++) {
            btnList.get(j).setOnClickListener(this);
        }
	}
	/**
	 * Can also be called from code to switch tabs; it notifies the listener too, even when that
	 * tab was already selected. An index outside 0–4 unchecks every button and notifies nobody.
	 */
	public void setSelectIndex(int index){
		for (int i = 0; i < btnList.size(); i++) {
            RadioButton btn = btnList.get(i);
            if(i == index){
            	btn.setChecked(true);
            	if (linstener != null) {
					// indexOf(btn) equals i here, since each button is in the list once.
					linstener.onTabbarSelectWithIndex(btnList.indexOf(btn));
				}
            }else {
            	btn.setChecked(false);
			}                
        }
	}
	
	@Override
	public void onClick(View v) {
		// For a click from one of the registered buttons, the index is 0 to 4.
		int index = btnList.indexOf(v);
		setSelectIndex(index);
	}
	/**
	 * Callback for tab changes; it receives the selected index, from 0 for home to 4 for mine.
	 */
	public interface CustomTabbarViewLinstener{
		void onTabbarSelectWithIndex(int index);
	}
}
