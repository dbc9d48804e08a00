/*
 * Lets a caller attach a DataTaskListener and get the resulting DataTask back.
 */
package com.car.record.framework.data;

public interface IUIDataTask {
    DataTask withListener(DataTask.DataTaskListener dataTaskListener);
}
