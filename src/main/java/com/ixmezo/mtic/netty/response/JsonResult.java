/*
 * Carries a result code, a message and optional data back to callers, as sendData does. Private
 * constructors and static factories take the code and message either from a ResultCode or
 * directly. data stays null unless a data-taking constructor is used.
 */
package com.ixmezo.mtic.netty.response;

public class JsonResult<T> {

    private final Integer code;

    private final String msg;

    /**
     * Not final because the constructors without data leave it null.
     */
    private T data;

    private JsonResult(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private JsonResult(Integer code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    private JsonResult(ResultCode resultCode) {
        this.code = resultCode.getCode();
        this.msg = resultCode.getMsg();
    }

    public JsonResult(ResultCode resultCode, String msg) {
        this.code = resultCode.getCode();
        this.msg = msg;
    }

    public JsonResult(ResultCode resultCode, T data) {
        this.code = resultCode.getCode();
        this.msg = resultCode.getMsg();
        this.data = data;
    }

    /**
     * Raw return type; the result has the SUCCESS code and message and no data.
     */
    public static JsonResult success() {
        return new JsonResult(ResultCode.SUCCESS);
    }

    public static <T> JsonResult<T> success(T data) {
        return new JsonResult<>(ResultCode.SUCCESS, data);
    }

    public static JsonResult error() {
        return new JsonResult(ResultCode.UNKNOWN_ERROR);
    }

    /**
     * Keeps the UNKNOWN_ERROR code but replaces its message with the given text.
     */
    public static JsonResult error(String msg) {
        return new JsonResult(ResultCode.UNKNOWN_ERROR, msg);
    }

    public static JsonResult error(ResultCode resultCode) {
        return new JsonResult(resultCode);
    }

    /**
     * Bypasses ResultCode, so any code and message pair can be returned.
     */
    public static JsonResult error(Integer code, String msg) {
        return new JsonResult(code, msg);
    }

    public static JsonResult error(ResultCode resultCode, String msg) {
        return new JsonResult(resultCode, msg);
    }


    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }


}
