/*
 * Serializable holder of seven public strings naming a model, its platform, company, and ROM ids
 * and codes.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class ModelInfo implements Serializable {

    private static final long serialVersionUID = 6L;

    public String romid;
    public String model;
    public String platform;
    public String srcromid;
    public String company;
    public String romName;
    public String romCode;
}
