package com.brarera.iqos.main.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * observe() returns the same field emit() writes to, so all callers share one stream. post and
 * track are other names of emit; toObservable and getEvents of observe.
 */
public class EventHub {

    private PublishSubject<Object> subject = PublishSubject.create();

    public Observable<Object> observe() {
        return subject;
    }

    public void emit(Object data) {
        subject.onNext(data);
    }

    public void post(Object data) {
        emit(data);
    }

    public void track(Object data) {
        emit(data);
    }

    public Observable<Object> toObservable() {
        return observe();
    }

    public Observable<Object> getEvents() {
        return observe();
    }
}
