/*
 * Serializable holder of five public strings: title, content, video_url, gmt_modify and author.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class GuideInfo implements Serializable {
    private static final long serialVersionUID = 7L;
    public String title;
    public String content;
    public String video_url;
    public String gmt_modify;
    public String author;
}
