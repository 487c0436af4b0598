/*
 * Renders an editable, ordered list of route points where the item at level 0 is the destination
 * and later items are numbered task points. A subclass supplies onNodeEdit, which the edit label
 * calls with the current item. Deleting is handled here by removing the item and renumbering the
 * rest. The isEditor flag and each point's sign-in count decide whether the edit and delete
 * controls appear, and getRealDatas returns only the points that have been given a name.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.TaskPoint;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskPointAdapter extends BaseReuseAdapter<TaskPoint> {
    /**
     * Starts in edit mode. The flag is read only while binding, so setEditor redraws every row.
     */
    private boolean isEditor = true;

    public TaskPointAdapter(Context context) {
        super(context);
    }

    public void setEditor( boolean editor ) {
        isEditor = editor;
        notifyDataSetChanged();
    }

    @Override
    public void injectData( final int position, final TaskPoint taskPoint, ViewHolder holder ) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvAsterisk = holder.getView(R.id.tv_asterisk);
        TextView tvDestination = holder.getView(R.id.tv_destination);
        TextView tvEidtor = holder.getView(R.id.tv_eidtor);
        TextView tvLine = holder.getView(R.id.tv_line);
        ImageView imgDelete = holder.getView(R.id.img_delete);
        TextView tvCoordinates = holder.getView(R.id.tv_coordinates);
        // Level 0 marks the destination row, which gets a fixed title, no delete button and a
        // right arrow on the edit label. Other levels are titled with their number, so level 2
        // shows as task point 2.
        if ( taskPoint.getLevel() == 0 ) {
            tvTitle.setText("目的地");
            tvAsterisk.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
            tvDestination.setHint("请选择目的地");
            tvEidtor.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.icon_right_arrow), null);
        } else {
            tvTitle.setText("任务点" + taskPoint.getLevel());
            tvAsterisk.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            tvDestination.setHint("请选择任务点");
            tvEidtor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        tvDestination.setText(taskPoint.getName());
        // An unnamed point hides the whole coordinate row (the label's parent) rather than showing
        // zeros. A named point shows longitude first, then latitude, each with six decimals.
        if ( TextUtils.isEmpty(taskPoint.getName()) ) {
            ((View) tvCoordinates.getParent()).setVisibility(View.GONE);
        } else {
            ((View) tvCoordinates.getParent()).setVisibility(View.VISIBLE);
            tvCoordinates.setText(String.format("%f, %f", taskPoint.getLongitude(), taskPoint.getLatitude()));
        }
        tvEidtor.setOnClickListener(v -> onNodeEdit(position, mDatas.get(position)));
        // Removes the row, then renumbers levels from index 1 so index 0 keeps its level. For
        // example, levels 0,1,2,3 with position 2 deleted become 0,1,3 and then 0,1,2. The full
        // refresh rebinds the rows so each listener picks up its new position.
        imgDelete.setOnClickListener(v -> {
            mDatas.remove(position);
            for ( int i = 1; i < mDatas.size(); i++ ) {
                mDatas.get(i).setLevel(i);
            }
            notifyDataSetChanged();
        });
        // Points that already have sign-ins are locked even in edit mode. The early return leaves
        // the edit label, delete button, divider and asterisk hidden.
        if ( !isEditor || taskPoint.getSignInCount() > 0 ) {
            tvEidtor.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
            tvAsterisk.setVisibility(View.GONE);
            return;
        }
        tvEidtor.setVisibility(View.VISIBLE);
        if ( taskPoint.getLevel() == 0 ) {
            tvAsterisk.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
            tvEidtor.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.icon_right_arrow), null);
        } else {
            tvAsterisk.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.VISIBLE);
            tvEidtor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public abstract void onNodeEdit( int position, TaskPoint taskPoint );

    @Override
    public int injectLayoutRes( int position ) {
        return R.layout.item_task_node;
    }

    public List<TaskPoint> getRealDatas() {
        List<TaskPoint> datas = new ArrayList<>();
        for ( TaskPoint o : mDatas ) {
            if ( !TextUtils.isEmpty(o.getName()) ) {
                datas.add(o);
            }
        }
        return datas;
    }
}
