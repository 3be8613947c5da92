/*
 * Serializable holder of a status, an integer id and a trade number.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class PayResultInfo implements Serializable {

    public String status;
    public int id;
    public String tradeNo;

}
