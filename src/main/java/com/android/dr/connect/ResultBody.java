/*
 * Result envelope whose toString is fastjson's JSON of the public code, msg and data fields, built
 * through either build overload.
 */
package com.android.dr.connect;

import com.alibaba.fastjson.JSON;

/**
 * 返回给UniApp的结果：code、msg、data
 */
public class ResultBody {
    public int code;
    public String msg;
    public Object data;

    public static ResultBody build(int code, String msg) {
        // data stays null, which fastjson leaves out of the JSON by default.
        return build(code, msg, null);
    }

    public static ResultBody build(int code, String msg, Object data) {
        ResultBody body = new ResultBody();
        body.code = code;
        body.msg = msg;
        body.data = data;
        return body;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
