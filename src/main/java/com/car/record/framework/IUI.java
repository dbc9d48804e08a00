/*
 * Two setup hooks the base screens call, views before data.
 */
package com.car.record.framework;

interface IUI {
	void initViews();
	void initData();
}
