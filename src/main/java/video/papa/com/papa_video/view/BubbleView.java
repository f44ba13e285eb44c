/*
 * Animates a field of bubble images drifting upward across the view, sized from the display
 * metrics rather than the measured size. A java.util.Timer fires every 50 ms on its own thread and
 * only posts a message to updateHandler. The handler's handleMessage advances every Bubble and
 * calls invalidate, so positions change and onDraw runs on the handler's thread. Each Bubble keeps
 * a scaled copy of one of the two shared source images in currentBubbleBitmap, and
 * changeBubbleBitmap swaps those sources and rebuilds each copy. The timer runs only between
 * onAttachedToWindow and onDetachedFromWindow.
 */
package video.papa.com.papa_video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import video.papa.com.papa_video.R;

public class BubbleView extends View {

    private float viewWidth;        // 视图的宽
    private float viewHeight;    // 视图的高
    private Timer timer;        // 定时器
    private TimerTask task;
    private Bitmap[] currentBubbleBitmap;    // 当前的泡泡图
    private boolean isMeasured = false;

    /**
     * ms counts time in 50 ms steps since the last reset pass, and totalMs is the length of the
     * current pass; totalMs starts at 0, so the first tick already runs resetInvisibleBubbles.
     */
    private int ms = 0;
    private int totalMs = 0;
    private Context context;
    private int number = 12;
    // 泡泡的图片
    private int resId[] = { R.mipmap.bubble,R.mipmap.bubble};

    private Bubble bubbleArray[] = new Bubble[number];

    public BubbleView(Context context) {
        super(context);
        this.context = context;
        ini();
    }

    public BubbleView(Context context, AttributeSet attrs) {
        // 这个构造函数是相当于xml布局文件来创建对象时调用的,所以可以在xml布局文件中改变空间属性.
        super(context, attrs);
        this.context = context;
        ini();
    }

    /**
     * The width and height come from the whole display, not from layout, so bubbles spread over
     * the full screen. The source images must be decoded before the loop because each Bubble
     * builds its bitmap from currentBubbleBitmap.
     */
    private void ini() {
        // 获取View的宽高
        DisplayMetrics dm = new DisplayMetrics();

        dm = getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;

        // 初始化泡泡图片

        currentBubbleBitmap = new Bitmap[2];
        currentBubbleBitmap[0] = BitmapFactory.decodeResource(this.getResources(), resId[0]);
        currentBubbleBitmap[1] = BitmapFactory.decodeResource(this.getResources(), resId[1]);
        for (int i = 0; i < bubbleArray.length; i++) {
            // 初始化泡泡，第一次随机分布，让所有的泡泡都充满整个界面
            bubbleArray[i] = new Bubble(true);
        }
    }

    /**
     * 开启定时器
     */
    private void start() {
        // Cancelling the earlier task first keeps a repeated attach from leaving two tasks posting
        // updates.
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new MyTimerTask(updateHandler);
        // A cancelled Timer takes no new tasks, so each attach gets a new one. First tick after
        // 50 ms, then every 50 ms; move() adds 50 to ms per tick on that assumption.
        timer = new Timer();
        timer.schedule(task, 50, 50);
    }

    /**
     * 停止定时器
     */
    private void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // After cancel() this Timer takes no new tasks; start() makes a new one.
        timer.cancel();
    }

    /**
     * 定时器
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // This runs on the Timer's thread, so it only posts an empty message; bubble state is
            // changed in updateHandler instead.
            handler.obtainMessage().sendToTarget();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw
        super.onDraw(canvas);
        for (int i = 0; i < bubbleArray.length; i++) {
            // Bubbles whose bitmap is null or recycled are skipped, because changeBubbleBitmap
            // recycles the source images and Bitmap.createBitmap may return its source when the
            // matrix is the identity.
            if (bubbleArray[i].bitmap != null && !bubbleArray[i].bitmap.isRecycled())
                canvas.drawBitmap(bubbleArray[i].bitmap,
                        bubbleArray[i].X, bubbleArray[i].Y, null);
        }
    }

    /**
     * 定时器启动后会不停的刷新View，每次View调用刷新都要调用此函数使泡泡的坐标改变
     */
    private void move() {
        for (int i = 0; i < bubbleArray.length; i++) {
            bubbleArray[i].move();
        }
        // Each call is counted as one 50 ms tick. For example, with totalMs 4000 the reset pass
        // runs on the 80th call, and then a new totalMs from 3000 to 5000 is drawn.
        ms += 50;
        if (ms >= totalMs) {
            ms = 0;
            totalMs = getRandom(3000, 5000 + 1);
            resetInvisibleBubbles();// 每3至5秒重新设置一次泡泡，这样能保持足够的泡泡在View中
        }
    }

    /**
     * 重新设置不可见的泡泡
     */
    private void resetInvisibleBubbles() {
        // A bubble is reset only when it has passed the right edge, or a full diameter beyond the
        // left or top edge. It keeps its bitmap and diameter.
        for (int i = bubbleArray.length - 1; i >= 0; i--) {
            if (bubbleArray[i].X >= viewWidth
                    || bubbleArray[i].X <= -bubbleArray[i].diameter
                    || bubbleArray[i].Y <= -bubbleArray[i].diameter) {
                bubbleArray[i].reset();
            }
        }
    }

    /**
     * 切换bitmap
     */

    public void changeBubbleBitmap(int bitmap1, int bitmap2, int number) {
       // Nothing happens if either source image is null. The new sources must be decoded before
       // the loop, since changeBitmap scales from currentBubbleBitmap.
       if(currentBubbleBitmap[0] != null && currentBubbleBitmap[1] != null) {
           this.number = number;
           resId[0] = bitmap1;
           resId[1] = bitmap2;
           currentBubbleBitmap[0].recycle();
           currentBubbleBitmap[1].recycle();
           currentBubbleBitmap[0] = BitmapFactory.decodeResource(this.getResources(),
                   resId[0]);
           currentBubbleBitmap[1] = BitmapFactory.decodeResource(this.getResources(),
                   resId[1]);
           for (int i = bubbleArray.length - 1; i >= 0; i--) {
               bubbleArray[i].changeBitmap();
           }
       }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 开启定时器
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 关闭定时器
        stop();
    }

    /**
     * 取两数之间的随机数
     *
     * @param begin 起始位置
     * @param end   结束位置，不能取到该值
     * @return 随即取到[begin,end)之间的数，不能取到end的值；begin大于end时返回0
     */
    public int getRandom(int begin, int end) {
        // getRandom(3000, 5001) gives 3000 to 5000, and getRandom(-9, 10) gives -9 to 9. When
        // begin equals end it returns begin.
        if (begin > end) {
            return 0;
        } else if (begin == end) {
            return begin;
        }
        Random random = new Random();
        return begin + (random.nextInt(end - begin));
    }

    /**
     * X and Y give the bitmap's top-left corner in pixels, and dx and dy are pixels per tick, with
     * a positive dy moving up. diameter is the source width times scale.
     */
    class Bubble {
        public Bitmap bitmap;
        public float X, Y, dx, dy, diameter, scale;

        public Bubble() {
            Matrix matrix = new Matrix();
            // getRandom(6, 11) yields 6 to 10, so scale runs from 0.6 to 1.0 in steps of 0.1.
            scale = (float) getRandom(6, 11) / 10;
            // 在X,Y方向都缩放这么多
            matrix.postScale(scale, scale);

            // getRandom(0, 1) always returns 0, so this picks the first source image.
            int whichBitmap = getRandom(0,1);

            currentBubbleBitmap[whichBitmap] = BitmapFactory.decodeResource(
                    getResources(), resId[whichBitmap]);

            bitmap = Bitmap.createBitmap(currentBubbleBitmap[whichBitmap], 0, 0,
                    currentBubbleBitmap[whichBitmap].getWidth(),
                    currentBubbleBitmap[whichBitmap].getHeight(), matrix, true);
            diameter = currentBubbleBitmap[whichBitmap].getWidth() * scale;
            // 速度范围定义在viewHeigth/30~45 viewHeigth/20~35
            dy = viewHeight / getRandom(30, 45) / 1000 * 100;
            // Because getRandom(-9, 10) gives -9 to 9, dx lies between -0.9 dy and 0.9 dy.
            dx = dy * getRandom(-9, 10) / 10;

            X = getRandom(-50, (int) (viewWidth - diameter) + 1);
            Y = viewHeight;

        }

        public void reset() {

            // With viewHeight 1920 and a divisor of 24, dy is 1920 / 24 / 1000 * 100 = 8 px per
            // tick. The +1 makes viewWidth - diameter reachable, so for width 1080 and diameter
            // 70, X ranges from 0 to 1010.
            dy = viewHeight / getRandom(20, 35) / 1000 * 100;
            // dx取值为(-0.9dy~0.9dy)
            dx = dy * getRandom(-9, 10) / 10;
            X = getRandom(0, (int) (viewWidth - diameter) + 1);
            Y = viewHeight;

        }

        /**
         * ini uses this constructor. Scale runs from 0.4 to 0.7, the speed is half of reset's, and
         * Y can be anywhere from 0 to viewHeight, so the screen starts out full.
         */
        public Bubble(boolean randomPosition) {

            Matrix matrix = new Matrix();
            scale = (float) getRandom(4, 8) / 10;
            // 在X,Y方向都缩放这么多
            matrix.postScale(scale, scale);
            int whichBitmap = getRandom(0,2);
            if(currentBubbleBitmap[whichBitmap] == null || !currentBubbleBitmap[whichBitmap].isRecycled()){
                currentBubbleBitmap[whichBitmap] = BitmapFactory.decodeResource(
                        getResources(), resId[whichBitmap]);
            }

            bitmap = Bitmap.createBitmap(currentBubbleBitmap[whichBitmap], 0, 0,
                    currentBubbleBitmap[whichBitmap].getWidth(),
                    currentBubbleBitmap[whichBitmap].getHeight(), matrix, true);
            diameter = currentBubbleBitmap[whichBitmap].getWidth() * scale;
            // 速度范围定义在viewHeigth/30~45 viewHeigth/20~35
            dy = viewHeight / getRandom(20, 35) / 1000 * 50;
            dx = dy * getRandom(-9, 10) / 10;

            X = getRandom(0, (int) (viewWidth - diameter) + 1);
            Y = getRandom(0, (int) (viewHeight) + 1);
        }

        /**
         * The position is not clamped; a bubble leaves the screen until a reset pass picks it up.
         */
        public void move() {

            X += dx;
            Y -= dy;
        }

        /**
         * Scale, position and speed are kept, and diameter is not recomputed.
         */
        public void changeBitmap() {

            Matrix matrix = new Matrix();
            // 在X,Y方向都缩放这么多
            matrix.postScale(scale, scale);

            int whichBitmap = getRandom(0,2);

            if(currentBubbleBitmap[whichBitmap] != null && !currentBubbleBitmap[whichBitmap].isRecycled()){
                currentBubbleBitmap[whichBitmap] = BitmapFactory.decodeResource(
                        getResources(), resId[whichBitmap]);
            }

            bitmap = Bitmap.createBitmap(currentBubbleBitmap[whichBitmap], 0, 0,
                    currentBubbleBitmap[whichBitmap].getWidth(),
                    currentBubbleBitmap[whichBitmap].getHeight(), matrix, true);

        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so move and invalidate
     * run there and not on the Timer thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            move();
            invalidate();
        }
    };
}
