package com.brarera.iqos.main.events;

import io.b.f_2;

/**
 * observe() returns the same field emit() writes to, so all callers share one stream.
 */
public class EventHub {

    private io.b.i.a_2<Object> subject = io.b.i.a_2.c();

    public f_2<Object> observe() {
        return subject;
    }

    public void emit(Object data) {
        subject.a_(data);
    }
}
