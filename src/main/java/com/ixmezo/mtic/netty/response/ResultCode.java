/*
 * Result codes carried in JsonResult, pairing a number with a Chinese message: 200 for success,
 * 500 for failure.
 */
package com.ixmezo.mtic.netty.response;

/**
 * 响应码
 */
public enum ResultCode {

    SUCCESS(200, "成功"),

    UNKNOWN_ERROR(500, "未知错误");

    private final Integer code;

    private final String msg;

    ResultCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
