/*
 * Serializable response holding only a result code and message, with a way to convert it to the
 * generic TvResponse shape.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;

    public int resultCode;
    public String resultMessage;

    /**
     * Copies the code over and maps resultMessage onto resultMsg; data stays null.
     */
    public TvResponse toTvResponse() {
        TvResponse response = new TvResponse();
        response.resultCode = resultCode;
        response.resultMsg = resultMessage;
        return response;
    }
}
