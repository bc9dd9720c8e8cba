/*
 * RxJava consumer that ignores its input; as Consumer<Object> it also fits error callbacks.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import io.reactivex.functions.Consumer;

public class EmptyConsumerError implements Consumer<Object> {

    @Override
    public void accept(Object o) throws Exception {

    }
}
