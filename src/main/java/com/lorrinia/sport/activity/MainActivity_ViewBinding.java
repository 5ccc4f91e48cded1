/*
 * Binds MainActivity's mRadioGrop field to the main_rg view and clears it again on unbind; the
 * one-argument constructor searches the activity's decor view.
 */
package com.lorrinia.sport.activity;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrinia.sport.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @android.support.annotation.UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @android.support.annotation.UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mRadioGrop = Utils.findRequiredViewAsType(source, R.id.main_rg, "field 'mRadioGrop'", RadioGroup.class);
  }

  @Override
  @android.support.annotation.CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGrop = null;
  }
}
