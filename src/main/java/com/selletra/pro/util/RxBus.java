/*
 * A single shared event bus built on two serialized subjects, so items can be sent from several
 * threads. bus is a PublishSubject, whose subscribers see only items sent after they subscribe;
 * asyncBus is a ReplaySubject, which replays every event it was ever sent to each new subscriber.
 * Plain events are stored as Data whose payload and tag are both the tag string.
 */
package com.selletra.pro.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    public static final RxBus INSTANCE = new RxBus();

    private final Subject<Data, Data> bus = new SerializedSubject<Data, Data>(PublishSubject.create());
    private final Subject<Data, Data> asyncBus = new SerializedSubject<Data, Data>(ReplaySubject.create());

    public void sendData(Object data, String tag) {
        bus.onNext(new Data(data, tag));
    }

    public void sendEvent(String tag) {
        bus.onNext(new Data(tag, tag));
    }

    public void sendEventAsync(String tag) {
        asyncBus.onNext(new Data(tag, tag));
    }

    public Observable<String> event(String... tags) {
        // Both the tag and the payload must match one of the tags, so events always pass, and
        // sendData items pass only when the payload equals a listed tag string.
        return bus.filter(data -> contains(data.tag, tags) && contains(data.data, tags)).map(data -> data.tag);
    }

    public Observable<String> asyncEvent(String... tags) {
        return asyncBus.filter(data -> contains(data.tag, tags) && contains(data.data, tags)).doOnNext(data -> {
        }).map(data -> data.tag);
    }

    private boolean contains(Object s, String[] tags) {
        boolean contains = false;
        for (String t : tags) {
            if (t.equals(s)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Only items with exactly this tag and a payload of the requested type get through, so the
     * cast cannot fail.
     */
    public <T> Observable<T> data(Class<T> cls, String tag) {
        return bus.filter(data -> data.tag.equals(tag) && cls.isInstance(data.data))
                .map(data -> data.data)
                .cast(cls);
    }

    private class Data {
        private Object data;
        private String tag;

        public Data(Object data, String tag) {
            this.data = data;
            this.tag = tag;
        }
    }

}
