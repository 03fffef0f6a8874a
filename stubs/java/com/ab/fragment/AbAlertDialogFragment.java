// Stand-in for AndBase's AbAlertDialogFragment: only its click listener is used (by AbDialogUtil.showAlertDialog).
package com.ab.fragment;

import android.support.v4.app.DialogFragment;

public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
