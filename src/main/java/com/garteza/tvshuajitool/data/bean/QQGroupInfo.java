/*
 * Serializable holder for a group listing: name, category, intro and QR code URL, plus integer
 * size, number, id and isFull.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class QQGroupInfo implements Serializable{

    private static final long serialVersionUID = 3L;

    public String category;

    public String qr_code_url;

    public String name;

    public int size;

    public int isFull;

    public String intro;

    public int number;

    public int id;
}
