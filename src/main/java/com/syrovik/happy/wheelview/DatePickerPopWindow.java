package com.syrovik.happy.wheelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.syrovik.happy.R;
import com.syrovik.happy.interfaces.DatePickEvent;
import com.syrovik.happy.util.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 预约日期选择弹出框：选择日期和时间，点击确定后以 DatePickEvent 发出
 * TextUtil.DATE_FORMAT 格式的文字（GetCodeFragment 接收）
 */
public class DatePickerPopWindow extends PopupWindow implements View.OnClickListener {
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * @param startTime 初始时间，格式 yyyyMMddHHmmss；无法解析时从当前时间开始
	 */
	public DatePickerPopWindow(Context context, String startTime) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.datepicker_pop_window, null);
		datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		timePicker = (TimePicker) view.findViewById(R.id.tp_time);
		view.findViewById(R.id.btn_dateok).setOnClickListener(this);
		view.findViewById(R.id.btn_datecancel).setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dateok) {
			Calendar picked = Calendar.getInstance();
			picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			String text = new SimpleDateFormat(TextUtil.DATE_FORMAT, Locale.CHINA)
					.format(picked.getTime());
			EventBus.getDefault().post(new DatePickEvent(text));
		}
		dismiss();
	}
}
