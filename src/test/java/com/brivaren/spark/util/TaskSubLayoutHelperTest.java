/*
 * Builds a three-level task tree in a plain LinearLayout drawer and records each listener call the
 * helper makes as "isShow:ids".
 */
package com.brivaren.spark.util;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.brivaren.spark.pojo.TaskListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task map's sub-task drawer: showing or hiding a task takes the tasks below it along.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSubLayoutHelperTest {

    /**
     * Only id, parent, level and name are set; the tree comes from parentId, with level kept in
     * step with the depth.
     */
    private static TaskListInfo task(String id, String parentId, int level) {
        TaskListInfo t = new TaskListInfo();
        t.setId(id);
        t.setParentId(parentId);
        t.setLevel(level);
        t.setName("任务" + id);
        return t;
    }

    @Test
    public void subTasksFollowTheirParent() {
        LinearLayout drawer = new LinearLayout(RuntimeEnvironment.getApplication());
        TaskSubLayoutHelper helper = new TaskSubLayoutHelper(drawer);
        List<String> calls = new ArrayList<>();
        helper.setListener((isShow, ids) -> calls.add(isShow + ":" + ids));
        TaskListInfo main = task("m", null, 1);
        helper.initSubTask(Arrays.asList(main, task("a", "m", 2), task("b", "a", 3), task("c", "m", 2)), 1);

        // Showing the main task reports it with all its descendants, here level by level: m, then
        // a and c, then b.
        helper.displaySubtask(main, true);
        // Clicking the drawer's second row hides a and takes its child b along.
        drawer.getChildAt(1).performClick();
        // Removing c triggers no listener call, as only two calls are recorded.
        helper.removeSubTask(task("c", "m", 2));

        assertEquals(Arrays.asList("true:m,a,c,b", "false:a,b"), calls);
        assertEquals(3, drawer.getChildCount());
    }
}
