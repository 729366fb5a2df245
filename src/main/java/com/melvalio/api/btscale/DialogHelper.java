/*
 * Shows a modal alert with a fixed title, the given message and one button that only dismisses it.
 */
package com.melvalio.api.btscale;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {
	public static void showMsgDialog(Context context,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
