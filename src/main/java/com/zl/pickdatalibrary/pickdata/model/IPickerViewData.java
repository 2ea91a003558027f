/*
 * Supplies the text that a picker row shows for a data item.
 */
package com.zl.pickdatalibrary.pickdata.model;

public interface IPickerViewData{

    String getPickerViewText();
}
