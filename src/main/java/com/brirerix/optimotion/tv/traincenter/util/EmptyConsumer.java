/*
 * RxJava consumer that accepts any value and does nothing with it.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import io.reactivex.functions.Consumer;

public class EmptyConsumer implements Consumer<Object> {

    @Override
    public void accept(Object o) throws Exception {

    }
}
