/*
 * Callback that hands an implementer the integer index of a chosen item.
 */
package com.elvalin.elearning.common.listener;

public interface OnChooseBottomShetTestItem {
    void onChooseBottomSheetTestItem(int index);
}
