/*
 * Connects GuideActivity's annotated fields and handlers to its layout. The constructor looks up
 * each view by id, which throws if a required view is missing or has the wrong type, and stores it
 * in the activity's field. For the two buttons it sets click and focus listeners that forward to
 * onClick and onFocusChange; the player gets only a click listener. Views with listeners are also
 * kept here so unbind can detach them; unbind works once, and a second call throws
 * IllegalStateException.
 */
package com.garteza.tvshuajitool.guide;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.garteza.tvshuajitool.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View viewFullPlayBt;

  private View viewTextFullViewBt;

  private View viewVideoplayer;

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.guid_video_full_play_bt, "field 'guidVideoFullPlayBt', method 'onClick', and method 'onFocusChange'");
    target.guidVideoFullPlayBt = Utils.castView(view, R.id.guid_video_full_play_bt, "field 'guidVideoFullPlayBt'", Button.class);
    viewFullPlayBt = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.guid_txt_full_view_bt, "field 'textFullViewBt', method 'onClick', and method 'onFocusChange'");
    target.textFullViewBt = Utils.castView(view, R.id.guid_txt_full_view_bt, "field 'textFullViewBt'", Button.class);
    viewTextFullViewBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The title view gets no listener, so it is not kept in a field here.
    target.guideLayoutTittleTv = Utils.findRequiredViewAsType(source, R.id.guide_layout_tittle_tv, "field 'guideLayoutTittleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.guide_videoplayer, "field 'guideVideoplayer' and method 'onClick'");
    target.guideVideoplayer = Utils.castView(view, R.id.guide_videoplayer, "field 'guideVideoplayer'", StandardGSYVideoPlayer.class);
    viewVideoplayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guidVideoFullPlayBt = null;
    target.textFullViewBt = null;
    target.guideLayoutTittleTv = null;
    target.guideVideoplayer = null;

    // Clearing the listeners stops these views from reaching the activity through them after
    // unbinding.
    viewFullPlayBt.setOnClickListener(null);
    viewFullPlayBt.setOnFocusChangeListener(null);
    viewFullPlayBt = null;
    viewTextFullViewBt.setOnClickListener(null);
    viewTextFullViewBt.setOnFocusChangeListener(null);
    viewTextFullViewBt = null;
    viewVideoplayer.setOnClickListener(null);
    viewVideoplayer = null;
  }
}
