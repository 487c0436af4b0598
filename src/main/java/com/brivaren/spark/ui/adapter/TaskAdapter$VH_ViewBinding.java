/*
 * Wires each view field of TaskAdapter.VH to its view in a task row and can later release them.
 * The constructor looks up every id inside source, checks the view's type and assigns it to the
 * matching field; unbind sets all those fields back to null. ButterKnife.bind in VH's constructor
 * creates this object, so the ids and field names here must match the @BindView declarations in
 * VH.
 */
package com.brivaren.spark.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TaskAdapter$VH_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private TaskAdapter.VH target;

  public TaskAdapter$VH_ViewBinding(TaskAdapter.VH target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view is not of the
    // given class; the quoted field name appears in that error message.
    target.imgv = Utils.findRequiredViewAsType(source, R.id.imgv, "field 'imgv'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tvCreateTime'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvTasks = Utils.findRequiredViewAsType(source, R.id.tv_tasks, "field 'tvTasks'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    // viewVoiceTag and viewDivider are plain Views, so only their presence is checked, not their
    // type.
    target.viewVoiceTag = Utils.findRequiredView(source, R.id.view_voice_tag, "field 'viewVoiceTag'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    target.tvWarningType = Utils.findRequiredViewAsType(source, R.id.tv_warning_type, "field 'tvWarningType'", TextView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvChildTaskList = Utils.findRequiredViewAsType(source, R.id.tv_child_task_list, "field 'tvChildTaskList'", TextView.class);
    target.tvAddChildTask = Utils.findRequiredViewAsType(source, R.id.tv_add_child_task, "field 'tvAddChildTask'", TextView.class);
    target.viewDivider = Utils.findRequiredView(source, R.id.view_divider, "field 'viewDivider'");
  }

  @Override
  public void unbind() {
    TaskAdapter.VH target = this.target;
    // A second unbind throws instead of passing silently, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.imgv = null;
    target.tvTitle = null;
    target.tvTag = null;
    target.tvCreateTime = null;
    target.tvTarget = null;
    target.tvTasks = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvStatus = null;
    target.viewVoiceTag = null;
    target.checkBox = null;
    target.tvWarningType = null;
    target.tvLevel = null;
    target.tvChildTaskList = null;
    target.tvAddChildTask = null;
    target.viewDivider = null;
  }
}
