/*
 * Generic response envelope: a numeric status code, a message, and a typed payload read through
 * getData.
 */
package cn.alvarel.alvarel2s.response;

public class BaseModel<T> {

    public int code;
    public String msg;
    private T data;

    public T getData() {
        return data;
    }
}
