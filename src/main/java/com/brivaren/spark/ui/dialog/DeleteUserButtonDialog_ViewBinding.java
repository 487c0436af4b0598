/*
 * Binds the delete-user and cancel views of a DeleteUserButtonDialog to its onViewClicked method
 * through debouncing click listeners. The views are looked up either in a given root or in the
 * dialog window's decor view. unbind detaches both listeners and drops the references; it can run
 * only once.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class DeleteUserButtonDialog_ViewBinding implements Unbinder {
  private DeleteUserButtonDialog target;

  private View deleteUserView;

  private View cancelView;

  public DeleteUserButtonDialog_ViewBinding(DeleteUserButtonDialog target) {
    // Uses the dialog window's decor view as the lookup root, so the dialog's content must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public DeleteUserButtonDialog_ViewBinding(final DeleteUserButtonDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the string describes the binding for that error
    // message.
    view = Utils.findRequiredView(source, R.id.tv_delete_user, "method 'onViewClicked'");
    deleteUserView = view;
    // Debouncing drops extra clicks that arrive in quick succession, so onViewClicked does not run
    // twice for one rapid double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed so the views no longer hold references back to the dialog.
    deleteUserView.setOnClickListener(null);
    deleteUserView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
