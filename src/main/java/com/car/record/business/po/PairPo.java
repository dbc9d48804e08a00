/*
 * Generic two-value holder with public, mutable first and second fields; Java serialization of it
 * succeeds only if both held values are serializable.
 */
package com.car.record.business.po;

import com.car.record.framework.data.BasePo;

import java.io.Serializable;

public class PairPo<F, S> extends BasePo implements Serializable {

    public F first;
    public S second;

    public PairPo(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
