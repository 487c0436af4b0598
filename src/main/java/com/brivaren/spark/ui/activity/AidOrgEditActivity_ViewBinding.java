/*
 * ButterKnife binding for AidOrgEditActivity: it looks up each bound field by id, throws if a
 * required view is missing or has the wrong type, and routes clicks on the five clickable views to
 * target.onClick through debounced listeners. The clickable views are kept in fields so unbind can
 * detach their listeners and drop every reference, which is allowed only once.
 */
package com.brivaren.spark.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class AidOrgEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks the bindings as already released.
   */
  private AidOrgEditActivity target;

  /**
   * Held only so unbind can remove the address view's click listener; the other view fields serve
   * the same purpose for their views.
   */
  private View view7f0902d6;

  private View view7f090352;

  private View view7f090350;

  private View view7f090351;

  private View view7f090364;

  /**
   * Binds against the activity's decor view, so ids are searched across the whole window.
   */
  public AidOrgEditActivity_ViewBinding(AidOrgEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AidOrgEditActivity_ViewBinding(final AidOrgEditActivity target, View source) {
    this.target = target;

    View view;
    // Views without click handling are only looked up and cast.
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    // The description names both the field and the method, so the error for a missing view points
    // to what needs it.
    view = Utils.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onClick'");
    target.tvAddress = Utils.castView(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
    view7f0902d6 = view;
    // The debounced listener forwards to onClick, which tells views apart by comparing them with
    // the bound fields, so each field is assigned before its listener is attached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
    target.edtPhone2 = Utils.findRequiredViewAsType(source, R.id.edt_phone2, "field 'edtPhone2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_service_type, "field 'tvServiceType' and method 'onClick'");
    target.tvServiceType = Utils.castView(view, R.id.tv_service_type, "field 'tvServiceType'", TextView.class);
    view7f090352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service_area, "field 'tvServiceArea' and method 'onClick'");
    target.tvServiceArea = Utils.castView(view, R.id.tv_service_area, "field 'tvServiceArea'", TextView.class);
    view7f090350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service_time, "field 'tvServiceTime' and method 'onClick'");
    target.tvServiceTime = Utils.castView(view, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
    view7f090351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    view7f090364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AidOrgEditActivity target = this.target;
    // A second unbind fails fast instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.edtName = null;
    target.tvAddress = null;
    target.edtPhone = null;
    target.edtPhone2 = null;
    target.tvServiceType = null;
    target.tvServiceArea = null;
    target.tvServiceTime = null;
    target.tvSure = null;

    // Detaching the listeners stops later clicks from reaching the released target.
    view7f0902d6.setOnClickListener(null);
    view7f0902d6 = null;
    view7f090352.setOnClickListener(null);
    view7f090352 = null;
    view7f090350.setOnClickListener(null);
    view7f090350 = null;
    view7f090351.setOnClickListener(null);
    view7f090351 = null;
    view7f090364.setOnClickListener(null);
    view7f090364 = null;
  }
}
