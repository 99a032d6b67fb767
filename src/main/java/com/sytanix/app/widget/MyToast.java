/*
 * Builds a toast whose view is inflated from a custom layout, shows it at once, and hands it back
 * so callers can cancel it.
 */
package com.sytanix.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.app.R;

public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}
	/**
	 * @param context 上下文
	 * @param msg 提示内容
	 * @param duration
	 *            时间，Toast.LENGTH_LONG,Toast.LENGTH_SHORT
	 */
	public static Toast createToast(Context context,  final String msg,
			int duration) {
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.msg_toast, null);
		TextView message = (TextView) toastRoot
				.findViewById(R.id.tipTextView);
		// Concatenating with an empty string turns a null message into the text null.
		message.setText(msg + "");
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		// 设置显示时间，Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
		toast.setDuration(duration);
		// The toast is already showing on return, so callers need not call show again.
		toast.show();
		return toast;
	}
}
