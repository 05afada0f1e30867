/*
 * Connects a VideoZoomActivity to its layout through ButterKnife. The constructor looks up three
 * label and icon views and five buttons into the activity's fields. It attaches click handlers to
 * those five buttons and to the save and exit buttons, and keeps each clicked view so unbind can
 * detach it. unbind is meant to run once; after it, neither the activity nor the binding holds
 * view references.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvilio.dguard_android.R;

public class VideoZoomActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared.
   */
  private VideoZoomActivity target;

  /**
   * Each clicked view is kept here only so unbind can remove its listener. The activity has fields
   * for five of these views but not for the save and exit buttons.
   */
  private View setTimeView;
  private View delay5mView;
  private View delay30mView;
  private View delay1hView;
  private View liveView;
  private View saveImageView;
  private View exitView;

  @UiThread
  public VideoZoomActivity_ViewBinding(VideoZoomActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoZoomActivity_ViewBinding(final VideoZoomActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type. The quoted text names the field in that error message.
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'tvCamera'", TextView.class);
    target.iconRecording = Utils.findRequiredViewAsType(source, R.id.ic_recording, "field 'iconRecording'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.set_time, "field 'setTime' and method 'setTime'");
    target.setTime = Utils.castView(view, R.id.set_time, "field 'setTime'", Button.class);
    setTimeView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so a rapid double tap calls setTime only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTime(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delay_5m, "field 'delay5m' and method 'delay5m'");
    target.delay5m = Utils.castView(view, R.id.delay_5m, "field 'delay5m'", Button.class);
    delay5mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay5m(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delay_30m, "field 'delay30m' and method 'delay30m'");
    target.delay30m = Utils.castView(view, R.id.delay_30m, "field 'delay30m'", Button.class);
    delay30mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay30m(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delay_1h, "field 'delay1h' and method 'delay1h'");
    target.delay1h = Utils.castView(view, R.id.delay_1h, "field 'delay1h'", Button.class);
    delay1hView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delay1h(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.live, "field 'live' and method 'live'");
    target.live = Utils.castView(view, R.id.live, "field 'live'", Button.class);
    liveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.live(p0);
      }
    });
    // Save and exit are bound to methods only, so no activity field is assigned for them.
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'saveImage'");
    saveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveImage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_exit, "method 'exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoZoomActivity target = this.target;
    // A second call fails here instead of dereferencing the view fields, which the first call
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled first, so any later access from the activity sees null
    // instead of a detached view.
    target.tvHour = null;
    target.tvCamera = null;
    target.iconRecording = null;
    target.setTime = null;
    target.delay5m = null;
    target.delay30m = null;
    target.delay1h = null;
    target.live = null;

    // Removing each listener breaks the link from the view back to the activity that the anonymous
    // handlers hold.
    setTimeView.setOnClickListener(null);
    setTimeView = null;
    delay5mView.setOnClickListener(null);
    delay5mView = null;
    delay30mView.setOnClickListener(null);
    delay30mView = null;
    delay1hView.setOnClickListener(null);
    delay1hView = null;
    liveView.setOnClickListener(null);
    liveView = null;
    saveImageView.setOnClickListener(null);
    saveImageView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
