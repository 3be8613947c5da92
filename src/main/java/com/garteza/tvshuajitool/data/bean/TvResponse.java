/*
 * Generic serializable response envelope: a payload of type T plus an integer result code and
 * message.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class TvResponse<T> implements Serializable{

    private static final long serialVersionUID = 5213230387175987834L;

    public T data;

    public int resultCode;

    public String resultMsg;
}
