/*
 * Exposes LiveData's protected setValue and postValue as public so holders of an instance can
 * publish values.
 */
package com.brirerix.optimotion.tv.index;

import android.arch.lifecycle.LiveData;

class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
