package com.cyrero.movebond.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus keyed by tag (the command names). Each register gets its own subject, so several
 * subscribers can listen on one tag; post hands the event to all of them.
 */
public class RxBus {

    private static final RxBus sInstance = new RxBus();

    private final ConcurrentHashMap<Object, List<Subject>> mSubjects = new ConcurrentHashMap<>();

    public static RxBus get() {
        return sInstance;
    }

    public <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject> list = mSubjects.get(tag);
        if (list == null) {
            mSubjects.putIfAbsent(tag, new CopyOnWriteArrayList<Subject>());
            list = mSubjects.get(tag);
        }
        Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());
        list.add(subject);
        return subject;
    }

    public void unregister(Object tag, Observable observable) {
        List<Subject> list = mSubjects.get(tag);
        if (list != null) {
            list.remove(observable);
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> list = mSubjects.get(tag);
        if (list != null) {
            for (Subject subject : list) {
                subject.onNext(content);
            }
        }
    }
}
