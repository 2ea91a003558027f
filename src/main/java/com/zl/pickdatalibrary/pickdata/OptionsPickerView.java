/*
 * Single-wheel picker that lists the string form of each given item and reports the chosen index
 * on confirm. setPicker turns the list into display strings and resizes the wheel to match, and
 * onSubmit passes the wheel value, which equals the item's index, to the listener.
 */
package com.zl.pickdatalibrary.pickdata;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 条件选择器：一个滚轮，显示各项的toString()
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wvOption1;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        // Starts with a one-value range until setPicker supplies real items.
        wvOption1 = addWheel(0, 0);
    }

    /**
     * optionsItems must hold at least one item, since the wheel's maximum becomes size minus one;
     * null items show as "null" through String.valueOf.
     */
    public void setPicker(ArrayList<?> optionsItems) {
        String[] items = new String[optionsItems.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(optionsItems.get(i));
        }
        // Clearing the old labels before changing the range means the old array never has to cover
        // the new range; the new labels are set once the range matches them.
        wvOption1.setDisplayedValues(null);
        // With three items the range becomes 0 to 2, one value per label.
        wvOption1.setMaxValue(items.length - 1);
        wvOption1.setDisplayedValues(items);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onSubmit() {
        // 只有一级，后两级固定为0
        if (optionsSelectListener != null) {
            // The wheel's minimum is 0, so its value is the index of the chosen item in the list.
            optionsSelectListener.onOptionsSelect(wvOption1.getValue(), 0, 0);
        }
    }
}
