// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx;

import rx.Observable;

/** A value or the error that took its place. */
public final class ResponseOrError<T> {
    private final T data;
    private final Throwable error;

    private ResponseOrError(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public static <T> ResponseOrError<T> fromData(T data) {
        return new ResponseOrError<>(data, null);
    }

    public static <T> ResponseOrError<T> fromError(Throwable error) {
        return new ResponseOrError<>(null, error);
    }

    public boolean isData() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public T data() {
        return data;
    }

    public Throwable error() {
        return error;
    }

    /** Values become data; an error becomes a last error value and the stream completes. */
    public static <T> Observable.Transformer<T, ResponseOrError<T>> toResponseOrErrorObservable() {
        return source -> source.map(ResponseOrError::fromData)
                .onErrorReturn(ResponseOrError::fromError);
    }

    @Override
    public String toString() {
        return isData() ? "ResponseOrError{data=" + data + "}" : "ResponseOrError{error=" + error + "}";
    }
}
