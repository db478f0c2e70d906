package com.bellatec.facehub.codescan.viewScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.bellatec.facehub.codescan.QrCodeActivity;
import com.bellatec.facehub.codescan.camera.CameraManager;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.utils.ViewUtils;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class QrCodeScanView extends View {

    /**
     * Static, so it is shared by all instances and overwritten by each constructor; it scales the
     * label's text size and offset.
     */
    private static float density;
    private static final int OPAQUE = 0xFF;

    private int slideTop;//扫描线y坐标（相对于qrcode——frame框）
    /**
     * Stays false until the first successful draw, which starts the line at the frame's top.
     */
    private boolean isFirst;//第一次进入

    private Rect qrDst;//扫描线最终绘制范围
    private int qrHeight;//扫描线高度
    private Rect qrSrc;//扫描线位图裁剪范围
    private int qrWidth;//扫描线宽度
    private Bitmap qrLineBitmap ;//扫描线bitmap

    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;

    private final int resultPointColor;

    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    private static final long ANIMATION_DELAY = 4L;
    
    private static final int SPEEN_DISTANCE = 5;  //扫描线移动速度
    private static final double FRAME_WIDTH = 470;  //边框高度(主要原UI高度)
    private static final int TEXT_SIZE = 16;  //中心文字大小
    private static final int TEXT_PADDING_TOP = 60;//中心文字边距

   // 通过pc上对应屏幕分辨率下的坐标点计算扫描线、左上右下实际绘制高度
    private int measureY(int line, int centerY, double divide) {
        int rawTopY = (int) ((line - centerY) * divide) + centerY;
        return rawTopY;
    }
    private int measureX(int x, int centerX, double divide) {
        int rawTopX = (int) ((x - centerX) * divide) + centerX;
        return rawTopX;
    }
    private int frameTop = 0;//扫描区域的top y坐标
    private int frameSize = 0;//扫描区域的宽度
    private Rect measureRect(Rect srcRect) {
        Rect dstRect = new Rect();
        // Integer division truncates toward zero: top 100 and bottom 401 give (-301)/2 = -150, so
        // the centre is 251.
        int centerY = (srcRect.top-srcRect.bottom)/2+srcRect.bottom;
        int centerX = (srcRect.right-srcRect.left)/2+srcRect.left;
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        float fullWidth = dm2.widthPixels;
        float fullHight = dm2.heightPixels;
        double pxToDp2 = FRAME_WIDTH / srcRect.width();
        // For example, a 1080 px screen and a 540 px rect give 1.5, so the scaled rect is 810 px
        // wide, three quarters of the screen; the height is scaled by the same factor.
        double pxToDp2ByWidth = fullWidth*3/4/srcRect.width();//计算公式:扫描框在pc(绘制规定的屏幕分辨率)上480px实际面积,相当于现在屏幕多少px实际面积

        dstRect.top = measureY(srcRect.top, centerY, pxToDp2ByWidth);
        dstRect.left = measureX(srcRect.left, centerX, pxToDp2ByWidth);
        dstRect.right = measureX(srcRect.right, centerX, pxToDp2ByWidth);
        dstRect.bottom = measureY(srcRect.bottom, centerY, pxToDp2ByWidth);

        return dstRect;
    }

    public int getFrameTop() {
        return frameTop;
    }

    public int getFrameSize() {
        return frameSize;
    }


    // This constructor is used when the class is built from an XML resource.
    public QrCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;//屏幕密度

        qrLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.sacn_line);
        qrWidth = qrLineBitmap.getWidth();
        qrHeight = 4;
        qrSrc = new Rect(0, 0, qrWidth, qrHeight);

        maskColor = resources.getColor(R.color.viewfinder_mask);//半透明的背景遮蔽物
        resultColor = resources.getColor(R.color.result_view);//纯白
        frameColor = resources.getColor(R.color.pale_red);//边框颜色
        resultPointColor = resources.getColor(R.color.possible_result_points);//兴趣点颜色
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    @SuppressLint("DrawAllocation")
	@Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        // If the framing rect is null, measureRect throws when it reads it; the catch then shows
        // the toast and skips drawing and the redraw loop.
        Rect rawFrame = CameraManager.get().getFramingRect();//框的坐标（参照帧数据）=》参照屏幕坐标
        Rect frame = null;
        try {
            frame = measureRect(rawFrame);//转换为实际屏幕坐标
        } catch(Exception e) {
            e.getStackTrace();
            Logger.e("hehe", "扫码 QrCodeScanView 出错，可能未给相机权限");
            ViewUtils.toast(getContext(), "相机初始化失败，请检查相机权限.", false, Gravity.CENTER);
            return;
        }
        // Both values include the same 12 px outward shift used by the corner brackets. The
        // context cast requires the view to live in a QrCodeActivity.
        this.frameTop = frame.top - 12;
        this.frameSize = frame.width() + 12;
        ((QrCodeActivity)getContext()).setMargin();
        if (frame == null) {
            return;
        }
        // Runs on the first draw only; later draws keep the line's position.
        if (!isFirst) {
            isFirst = true;
            slideTop = frame.top;//影响速度
        }
        //屏幕宽高
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);//上方遮罩
        // The +1 on the bottom and right edges lets the side bands cover the frame's last row and
        // the right band start past the frame's right edge, since drawRect excludes the right and
        // bottom coordinates.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);//左遮罩
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);//右遮罩
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);//下遮罩

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            //扫描线
            slideTop += SPEEN_DISTANCE;
            // The line wraps to the top once it reaches the bottom; with top 300 and bottom 1110
            // it restarts at 300.
            if (slideTop >= frame.bottom) {
                slideTop = frame.top;
            }

            // Only the top 4 rows of the bitmap are used, stretched across the frame's width and
            // drawn 12 px above slideTop.
            qrDst = new Rect(frame.left, slideTop-12, frame.right, slideTop + qrHeight-12);//扫描线最终绘制范围
            canvas.drawBitmap(qrLineBitmap, qrSrc, qrDst, null);//绘制扫描线


            //2,边框绘制
            int linewidth = 12;

            paint.setColor(frameColor);
            paint.setAlpha(OPAQUE);//255
            // 左上角
            canvas.drawRect(frame.left-12, frame.top-12, frame.left + linewidth-12, frame.top + TEXT_PADDING_TOP-12, paint);
            canvas.drawRect(frame.left-12, frame.top-12, frame.left + TEXT_PADDING_TOP-12, frame.top + linewidth-12, paint);
            // 右下角
            canvas.drawRect(frame.right - linewidth-12+12, frame.bottom - TEXT_PADDING_TOP+12, frame.right + 1+12, frame.bottom + 1+12, paint);
            canvas.drawRect(frame.right - TEXT_PADDING_TOP+12, frame.bottom - linewidth+12, frame.right+12, frame.bottom + 1+12, paint);

            // 3,中心文字和特征点绘制
            paint.setColor(Color.WHITE);
            paint.setTextSize(TEXT_SIZE * density);
            paint.setAlpha(597);
            paint.setTypeface(Typeface.DEFAULT);

            Resources resources = getResources();
            String labelText = resources.getString(R.string.scan_text);
            float lenght = paint.measureText(labelText);
            // The label is centred horizontally, with its baseline TEXT_PADDING_TOP dp below the
            // frame; density 3 gives 180 px.
            canvas.drawText(labelText, (width - lenght) / 2, frame.bottom + TEXT_PADDING_TOP * density, paint);


            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // Swapping in a new set under the same lock as addPossibleResultPoint means the
                // loop below iterates a set that no longer receives points.
                synchronized (this) {
                    possibleResultPoints = new HashSet<ResultPoint>(5);
                }
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);//OPAQUE = 0xFF 不透明
                paint.setColor(resultPointColor);
                //结果点
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are offset by the frame's top-left corner, so they are
                    // treated as relative to the framing rect.
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),6, paint);
                }
            }
            // The previous frame's points are redrawn smaller and at half alpha; the next swap
            // replaces them, so each point appears in exactly two frames.
            if (currentLast != null) {
                paint.setAlpha(OPAQUE / 2);//半透明
                paint.setColor(resultPointColor);
                //结果点
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3, paint);
                }
            }

            // 延时慢动画
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);//4毫秒-->延时刷新
        }
    }

    /**
     * Clearing the result and invalidating sends onDraw back into the else branch, which starts
     * the self-scheduling redraws again.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Draw a bitmap with the result points highlighted instead of the live scanning display.
     *
     * @param barcode An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        // The else branch is skipped from now on, so no further delayed redraw is scheduled; the
        // bitmap is drawn unscaled at the frame's top-left corner.
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * Called from the decoder's result point callback; points collect until the next onDraw takes
     * them. onDraw swaps in a fresh set under the same lock, so no point lands in a set it draws.
     */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

}
