/*
 * Shows one download notification, always under id 4403, and updates its text and progress bar.
 * init must run first: it gets the NotificationManager, registers a high-importance channel on
 * Android 8.0 and later, and posts the first notification, which creates the builder that
 * updateProgress reuses. cancel removes the notification and drops the manager, so init is needed
 * again before any further update.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renlemex.ad.R;

/**
 * APP下载通知栏进度提示
 */
public class DownloadNotifier {
    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;

    /**
     * The channel id and display name used both to register the channel and to build the
     * notification on Android 8.0 and later.
     */
    public String channelId = "channelId2";
    public String channelName = "channelName2";

    /**
     * Holder idiom: the instance is created when the holder class is first used, which the JVM
     * does once and thread-safely.
     */
    public static class InstanceHolder {
        public static DownloadNotifier instance = new DownloadNotifier();

        public static DownloadNotifier getInstance() {
            return instance;
        }
    }

    public static DownloadNotifier getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(Context context, String title) {

        //创建一个通知管理者，以通知栏为例
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配8.0(Android sdk 26),通知栏的的操作都需要一个通道id参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        showNotification(context, title);
    }

    /**
     * 通知栏关闭
     */
    public void cancel() {
        // Checking the manager first makes a second cancel do nothing.
        if (notificationManager != null) {
            notificationManager.cancel(4403);
            notificationManager = null;
        }
    }

    /**
     * 显示下载通知
     */
    public final void showNotification(Context context, String title) {

        // Below Android 8.0 there is no channel, so the priority, category and lock-screen
        // visibility are set on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            builder = new NotificationCompat.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置消息类型为信息
                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                //设置优先级
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                // 锁屏显示的通知
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
        }

        //设置左侧图标
        builder.setSmallIcon(R.mipmap.qqj_sdk_ic_qqj_down);
        Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.qqj_sdk_ic_qqj_down);
        builder.setLargeIcon(largeBitmap);
        //设置标题
        builder.setContentTitle(title);
        //设置内容内容
        builder.setContentText("开始下载");
        //设置状态栏滚动提示
        builder.setTicker("新消息");
        //显示时间
        builder.setWhen(System.currentTimeMillis());

        //创建通知
        Notification notification = builder.build();
        // Notifying again with the same id replaces this notification rather than adding a second
        // one.
        notificationManager.notify(4403, notification);
    }

    /**
     * 更新进度
     */
    public void updateProgress(int progress) {

        // Any value other than 100 shows a determinate bar. For example, 37 fills the bar to 37 of
        // 100 and shows "下载进度37%". A value of 100 removes the bar (max 0) and shows the finished
        // text. Values are not clamped.
        if (progress != 100) {
            builder.setProgress(100, progress, false);
            builder.setContentText("下载进度" + progress + "%");
            notificationManager.notify(4403, builder.build());
        } else {
            //下载完毕后，变换通知形式
            builder.setContentText("下载完成").setProgress(0, 0, false);
            notificationManager.notify(4403, builder.build());
        }
    }


}
