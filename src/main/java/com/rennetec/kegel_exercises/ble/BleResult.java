package com.rennetec.kegel_exercises.ble;

/**
 * One result on a BleProvider channel: a BleProvider code and the data that goes with it, if any.
 */
public class BleResult<T> {
    private final int code;
    private final T data;

    public BleResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    /**
     * A result that carries no data.
     */
    public static <T> BleResult<T> create(int code) {
        return new BleResult<>(code, null);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
