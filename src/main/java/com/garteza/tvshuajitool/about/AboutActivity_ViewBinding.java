/*
 * Binds AboutActivity's three view fields: the constructor finds each view by id under source and
 * casts it, and findRequiredViewAsType reports the field name when a view is missing; unbind nulls
 * the fields and the target.
 */
package com.garteza.tvshuajitool.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garteza.tvshuajitool.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        target.aboutLogoIv = Utils.findRequiredViewAsType(source, R.id.about_logo_iv, "field 'aboutLogoIv'", ImageView.class);
        target.aboutVersionTv = Utils.findRequiredViewAsType(source, R.id.about_version_tv, "field 'aboutVersionTv'", TextView.class);
        target.qqGroupTv = Utils.findRequiredViewAsType(source, R.id.qq_group_tv, "field 'qqGroupTv'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind returns early because the first one cleared target.
        if (target == null) {
            return;
        }
        target.aboutLogoIv = null;
        target.aboutVersionTv = null;
        target.qqGroupTv = null;
        target = null;
    }
}
