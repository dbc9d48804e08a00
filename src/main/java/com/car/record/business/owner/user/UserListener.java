/*
 * Callbacks for a user operation: start, error with code, success, cancel.
 */
package com.car.record.business.owner.user;

import com.car.record.framework.data.BasePo;

public interface UserListener {
    void onStart();
    void onError(int resultType, String errorinfo);
    void onSuccess(BasePo info);
    void onCancel();
}
