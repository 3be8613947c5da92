/*
 * Serializable holder pairing a trade number and payment URL with an integer id.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class PayUrlInfo implements Serializable {

    public String tradeNo;
    public String payUrl;
    public int id;
}
