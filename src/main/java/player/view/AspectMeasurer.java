/*
 * Computes the measured width and height for a video view from the measure specs, video size,
 * scale type and rotation. It returns {width, height}.
 */
package player.view;

import android.view.View;

/**
 * 根据视频尺寸、缩放模式和旋转角度计算显示尺寸
 */

public class AspectMeasurer {

    public int videoWidth;
    public int videoHeight;
    public int scaleType;
    public int rotation;

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 90 or 270 degrees the view is drawn rotated, so the two available axes are swapped
        // before sizing.
        if (rotation == 90 || rotation == 270) {
            int temp = widthMeasureSpec;
            //noinspection SuspiciousNameCombination
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Until a video size is known, the full spec sizes are returned unchanged.
        if (videoWidth == 0 || videoHeight == 0) {
            return new int[]{width, height};
        }

        switch (scaleType) {
            case 1: // 16:9
                // Integer division truncates. Example: width 1080, height 1920 gives 1080 / 16 =
                // 67 and 67 * 9 = 603. Since 1920 > 603, height becomes 603.
                if (height <= width / 16 * 9) {
                    width = height / 9 * 16;
                } else {
                    height = width / 16 * 9;
                }
                break;
            case 2: // 4:3
                if (height <= width / 4 * 3) {
                    width = height / 3 * 4;
                } else {
                    height = width / 4 * 3;
                }
                break;
            case 3: // 填充父布局
                width = widthMeasureSpec;
                height = heightMeasureSpec;
                break;
            case 4: // 原始尺寸
                width = videoWidth;
                height = videoHeight;
                break;
            case 5: // 居中裁剪
                // Example: a 1920x1080 video in a 1080x1920 area gives 3686400 > 1166400. Width
                // becomes 3686400 / 1080 = 3413 with height 1920, so the video overfills the
                // width.
                int cropWidthFactor = videoWidth * height;
                int cropHeightFactor = width * videoHeight;
                if (cropWidthFactor > cropHeightFactor) {
                    //外部矮，以高为准缩放
                    width = cropWidthFactor / videoHeight;
                } else {
                    //外部瘦，以宽为准缩放
                    height = cropHeightFactor / videoWidth;
                }
                break;
            default:
                // Fits the video inside the area. The same 1920x1080 video in 1080x1920 gives
                // height 1166400 / 1920 = 607 with width 1080. Equal ratios leave both sizes
                // unchanged.
                int widthScaleFactor = this.videoWidth * height;
                int heightScaleFactor = width * videoHeight;
                if (widthScaleFactor < heightScaleFactor) {
                    //外部水平方向比较胖,使用高度系数
                    width = widthScaleFactor / videoHeight;
                } else if (widthScaleFactor > heightScaleFactor) {
                    //外部竖直方向比较高,使用宽度系数
                    height = heightScaleFactor / videoWidth;
                }
                break;
        }
        return new int[]{width, height};
    }
}
