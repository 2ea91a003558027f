package com.zl.pickdatalibrary.pickdata.listener;

/**
 * PickerView can call you back.
 *
 */
public interface OnDismissListener {

     /**
      * Called when a picker view is dismissed. The argument is passed as a plain Object.
      */
     void onDismiss(Object o);

}
