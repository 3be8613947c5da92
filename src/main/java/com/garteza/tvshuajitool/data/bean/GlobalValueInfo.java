/*
 * Serializable holder of a string pair, config_key and config_value, with public fields and no
 * behaviour.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class GlobalValueInfo implements Serializable {

    private static final long serialVersionUID = 2L;

    public String config_key;

    public String config_value;
}
