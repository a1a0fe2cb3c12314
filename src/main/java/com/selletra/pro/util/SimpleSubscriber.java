package com.selletra.pro.util;

import rx.Subscriber;

/**
 * Subscriber with empty callbacks; subclasses override only the ones they need.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
