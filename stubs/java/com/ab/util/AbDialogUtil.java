// Stand-in for AndBase's AbDialogUtil: a progress or alert dialog per Context, dismissed by removeDialog.
package com.ab.util;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ab.fragment.AbAlertDialogFragment;

public class AbDialogUtil {

	private static final Map<Context, Dialog> sDialogs = new WeakHashMap<Context, Dialog>();

	/** Shows a progress dialog with the message, replacing any dialog this Context shows. */
	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		if (indeterminateDrawable != 0) {
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
		}
		dialog.setMessage(message);
		show(context, dialog);
	}

	/** Shows an alert with "确认" and "取消" buttons, replacing any dialog this Context shows. */
	public static void showAlertDialog(Context context, int icon, String title, String message,
			final AbAlertDialogFragment.AbDialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (icon != 0) {
			builder.setIcon(icon);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onPositiveClick();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onNegativeClick();
			}
		});
		show(context, builder.create());
	}

	/** Dismisses the dialog this Context shows, if any. */
	public static void removeDialog(Context context) {
		Dialog dialog = sDialogs.remove(context);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private static void show(final Context context, final Dialog dialog) {
		removeDialog(context);
		sDialogs.put(context, dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (sDialogs.get(context) == dialog) {
					sDialogs.remove(context);
				}
			}
		});
		dialog.show();
	}
}
