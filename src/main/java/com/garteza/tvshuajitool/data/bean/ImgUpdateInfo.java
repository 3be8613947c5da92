/*
 * Serializable holder of public ROM image fields: names, URLs and URL types, packed and unpacked
 * checksums, size, price, extraction code, brand and platform. Every field is a String, including
 * id, size and price.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class ImgUpdateInfo implements Serializable {

    private static final long serialVersionUID = 5L;

    public String rom_way;
    public String gmt_modify;
    public String rom_title;
    public String urltype;
    public String platform;
    public String rom_url;
    public String brand;
    public String rom_intro;
    public String id;
    public String rom_name;
    public String rom_md5;
    public String rom_img_name;
    public String rom_md5_unpack;
    public String rom_pic;
    public String rom_size;
    public String rom_url_type;
    public String rom_extract_code;
    public String rom_price;
}
