package com.syrovik.happy.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * 绕自身中心旋转一周的动画
	 *
	 * @param isClockWise 顺时针为 true
	 * @param duration    每转一周的毫秒数
	 * @param isFillAfter 结束后是否停在最后一帧
	 * @param repeatCount 重复次数，-1 为无限
	 */
	public static RotateAnimation initRotateAnimation(boolean isClockWise, int duration,
			boolean isFillAfter, int repeatCount) {
		RotateAnimation animation = new RotateAnimation(0, isClockWise ? 360 : -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setFillAfter(isFillAfter);
		animation.setRepeatCount(repeatCount);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}
}
