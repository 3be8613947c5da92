/*
 * Serializable description of an app entry: icon, download URL, version, package name, MD5, size,
 * category, sort order and download count.
 */
package com.garteza.tvshuajitool.data.bean;

import java.io.Serializable;

public class RecommandAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int app_cat_id;

    public String app_icon_url;

    public int app_sort;

    public int app_size;

    public String app_url;

    public int app_version_code;

    /**
     * provider, app_name and app_release_log start as empty strings and isInstalled starts as
     * false. Because the class has a default constructor, Gson keeps these values when the JSON
     * omits the key.
     */
    public String provider = "";

    public long date;

    public String app_md5;

    public String app_intro;

    public String install_type;

    public String app_name = "";

    public String app_version_name;

    public String app_package_name;

    public int app_down_count;

    public boolean isInstalled = false;

    public String app_release_log = "";

}
