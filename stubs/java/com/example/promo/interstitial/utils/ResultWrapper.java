// Stand-in for the private promo library (com.example.promo), which no registry serves: the state
// of a load as the view model posts it.
package com.example.promo.interstitial.utils;

public class ResultWrapper<T> {

    public enum Status { SUCCESS, ERROR, LOADING }

    private final Status status;
    private final T data;

    private ResultWrapper(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> ResultWrapper<T> success(T data) {
        return new ResultWrapper<>(Status.SUCCESS, data);
    }

    public static <T> ResultWrapper<T> error() {
        return new ResultWrapper<>(Status.ERROR, null);
    }

    public static <T> ResultWrapper<T> loading() {
        return new ResultWrapper<>(Status.LOADING, null);
    }

    public Status getStatus() {
        return status;
    }

    /** The loaded data; null unless SUCCESS. */
    public T getDataG() {
        return data;
    }
}
