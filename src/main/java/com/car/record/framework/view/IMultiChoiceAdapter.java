/*
 * Contract for adapters whose rows can be checked: a mode flag, checking and unchecking by
 * position or all at once, and a way to fetch the checked items.
 */
package com.car.record.framework.view;

import com.car.record.framework.data.BasePo;

import java.util.List;

interface IMultiChoiceAdapter {

	public boolean isMultiChoiceMode() ;

    public void selectAll() ;

    public void deselectAll() ;

    public void enterMultiChoiceMode() ;

    public void exitMultiChoiceMode() ;

    public List<BasePo> getCheckedItems() ;

    public void selectItem(int position) ;

    public void deselectItem(int position) ;

}
