// Stand-in for AndBase's AbLoadDialogFragment: the app only declares fields of this type.
package com.ab.fragment;

import android.support.v4.app.DialogFragment;

public class AbLoadDialogFragment extends DialogFragment {
}
