/*
 * Foreground service that keeps a task alive with a persistent notification linking to
 * TaskActivity. startService stores the caller's TaskManager in a static field, then starts the
 * service, using startForegroundService on Android O and later. onStartCommand snapshots that
 * manager, reads the task id and name, and calls startForeground. onDestroy removes the
 * notification and clears the static manager only if it is still the snapshot, so a newer manager
 * set by a later start survives.
 */
package com.brivaren.spark.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.R;
import com.brivaren.spark.manage.TaskManager;
import com.brivaren.spark.ui.activity.team.TaskActivity;

//任务前台服务
public class TaskService extends Service {
    private static final String TAG = TaskService.class.getSimpleName();
    private String taskName;
    private String taskId;
    /**
     * Static hand-off between startService and the running service, readable by other code as
     * TaskService.taskManager.
     */
    public static TaskManager taskManager = null;
    /**
     * The manager that was current at the latest onStartCommand, compared in onDestroy.
     */
    private TaskManager startedManager;

    /**
     * @param context 上下文
     * @param taskId  任务ID
     * @param taskName 任务名
     */
    public static void startService(Context context, String taskId, String taskName, TaskManager manager) {
        // Assigned before the intent is sent, so onStartCommand finds it already set.
        taskManager = manager;
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("taskName", taskName);
        // On O and later, startForegroundService requires the service to call startForeground soon
        // after; onStartCommand does so for any non-null intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, TaskService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonLog.i(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonLog.i(TAG, "onStartCommand()");
        // Taken before the null check, so even a sticky restart records the current static
        // manager.
        startedManager = taskManager;
        // A null intent arrives when the system restarts this START_STICKY service. In that case
        // no extras are read and startForeground is not called.
        if (intent == null) {
            return START_STICKY;
        }
        taskId = intent.getStringExtra("taskId");
        taskName = intent.getStringExtra("taskName");
        CommonLog.i(TAG, String.format("taskId=%s,taskName=%s", taskId, taskName));
        // Fixed id 1, so a later start replaces the same notification with the new task's extras.
        startForeground(1, createForegroundNotification());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonLog.i(TAG, "onDestroy()");
        // Passing true also removes the notification.
        stopForeground(true);
        // Example: startService(B) sets the static field to B, then the service is destroyed
        // before B's onStartCommand runs. startedManager is still A, so B is left in place.
        if (taskManager == startedManager) {
            taskManager = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CommonLog.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * 创建前台服务Notification对象
     */
    private Notification createForegroundNotification() {

        Notification notification = null;
        Intent nfIntent = new Intent(this, TaskActivity.class);
        nfIntent.putExtra("taskId", taskId);
        nfIntent.putExtra("taskName", taskName);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest taskId and taskName.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // android 8.0以上需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every start. Creating a channel whose id already exists does not add a
            // second channel.
            NotificationChannel channel = new NotificationChannel("notification_channel_id_001",
                    "记录轨迹", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("记录用户的运行轨迹");
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            // 设置是否震动
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            // The channel id here must match the one created above, or the notification cannot be
            // posted on O and later.
            notification = new Notification.Builder(this, "notification_channel_id_001")
                    .setSmallIcon(R.mipmap.icon_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo))
                    .setContentTitle("伙伴力量")
                    .setContentText("任务进行中")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            // Before O there are no channels; DEFAULT_ALL requests the default sound, vibration
            // and lights instead.
            notification = new Notification.Builder(this)
                    .setContentInfo(null)
                    .setSubText(null)
                    .setContentTitle("伙伴力量")
                    .setContentText("任务进行中")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.icon_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_logo))
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
        }
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
