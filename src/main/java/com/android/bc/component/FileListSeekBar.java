/*
 * Shows a day's recorded files twice: as a sideways-scrolling card list and as coloured bars on a
 * 24-hour timeline drawn beneath it, with a marker at the current time. Scrolling the list moves
 * the current time to the start of the file in the middle of the visible cards. A touch scrolls
 * the list to the first file starting after mCurrentDate, and tapping a card stamps it as the
 * latest selection and jumps the time to its start. mFlies, the current time, the lock flag and
 * the tint colour are state held by AbstractSeekBar, and setFilesInfo supplies the file list.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.deviceList.BCItemDecor;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileListSeekBar extends AbstractSeekBar {

    /**
     * Called on a card tap with the card's index and the file's isSelected value, read before the
     * selection UI is refreshed.
     */
    public interface SelectedListener {
        // index of the clicked file and whether that file is selected
        void onSelect(int value, boolean selected);
    }

    /**
     * Value 0 is LinearLayoutManager's horizontal orientation, which matches the width-based
     * scroll arithmetic in moveToPosition.
     */
    private static final int ORIENTATION_VERTICAL = 0;

    private static final String TAG = "PlaybackSeekBar";

    private RecyclerView mRecycler;
    private BCRecyclerAdapter mRecyclerAdapter;

    /**
     * Alarm files only get extra bars on the timeline; they are never put into the card list.
     */
    private List<RemoteFileInfo> mAdditionalAlarmFiles;

    /**
     * These are the height of the timeline bar strip and the y of its bottom edge, both read from
     * dimensions in onMeasure.
     */
    private float UNDER_HEIGHT;
    private float UNDER_SCALE_BASELINE;

    private Paint mPaint;
    private SelectedListener mSelectedListener;

    private LinearLayoutManager layoutManager;
    private float mViewWidth;
    /**
     * The source rect covers the whole marker bitmap; the destination rect is recomputed on each
     * draw around the current time.
     */
    private Rect mSrcRect, mDestRect;
    private Bitmap mShadowBitmap;

    /**
     * Shared by every instance. Each selection takes the next value, so the first selection gets
     * 101 and later selections get larger numbers.
     */
    public static AtomicInteger sSequence=new AtomicInteger(100);

    public FileListSeekBar(Context context) {
        super(context);
    }

    public FileListSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; this turns drawing back on so the timeline appears.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray attribute = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarCommon);
            attribute.recycle();
        }
        // Falls back to the present moment when no current time has been set yet.
        if (mCurrentTimeInSeconds == -Float.MAX_VALUE ||
                mCurrentDate == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            setCurrentTime(c);
        }
        setClickable(true);
        mPaint = new Paint();
        mZoomFactor = 3f;
        addRecyclerView();
        mShadowBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.playback_timelineicon_small);
        mSrcRect = new Rect();
        mSrcRect.set(0, 0, mShadowBitmap.getWidth(), mShadowBitmap.getHeight());
        mDestRect = new Rect();
    }

    private void addRecyclerView() {
        mRecycler = new RecyclerView(getContext());
        this.mRecycler.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(ORIENTATION_VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.addItemDecoration(new BCItemDecor(2, 0));
        mRecyclerAdapter = new BCRecyclerAdapter(mFlies);
        mRecycler.setAdapter(mRecyclerAdapter);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While the view is locked, or before any files arrive, scrolling leaves the
                // current time alone.
                if (mFlies == null || mLocked) {
                    return;
                }
                super.onScrolled(recyclerView, dx, dy);
                refreshBelowPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        addView(mRecycler);
    }

    private void refreshBelowPosition() {
        int firstItem=layoutManager.findFirstVisibleItemPosition();
        int lastItem=layoutManager.findLastVisibleItemPosition();
        // Takes the middle visible card: first 3 and last 7 give 5. With nothing laid out, both
        // are -1 and give -1, which the range check below rejects.
        int position=(firstItem+lastItem)/2;

        if (mFlies != null && position <= mFlies.size() - 1
                && position >= 0) {
            RemoteFileInfo remoteFileInfo = mFlies.get(position);
            super.setCurrentTime(remoteFileInfo.getFileStartTime());
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the touch first. The list is then aligned to the first file whose
        // start is later than mCurrentDate, or to the last file if there is none.
        boolean b = super.onTouchEvent(event);
        if (mFlies != null) {
            for (RemoteFileInfo f : mFlies) {
                Calendar startTime = f.getFileStartTime();
                // The scan runs in list order, so the match is the earliest file only if mFlies is
                // sorted by start time.
                if (startTime.compareTo(mCurrentDate) > 0) {
                    mRecycler.scrollToPosition(mFlies.indexOf(f));
                    return b;
                }
            }
            mRecycler.scrollToPosition(mFlies.size()-1);
        }
        return b;
    }

    @Override public void setFilesInfo(List<RemoteFileInfo> fileInfo,
            List<RemoteFileInfo> remoteFilesOfAlarmInSchedule,Calendar dateToSet) {
        this.mAdditionalAlarmFiles = remoteFilesOfAlarmInSchedule;
        // dateToSet must not be null. It is cloned so that later changes the caller makes to that
        // Calendar do not reach this view.
        this.mDateToSet = (Calendar) dateToSet.clone();
        mFlies = fileInfo;
        refreshBelowPosition();
        mRecyclerAdapter.loadData(mFlies);
        // A fresh listener replaces the previous one on every call. It reports the tap before
        // refreshSelectedUI stamps the file.
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(View v, int index) {
                if (mSelectedListener != null) {
                    mSelectedListener.onSelect(index, mFlies.get(index).isSelected());
                }
                refreshSelectedUI(index);
            }
        });
        invalidate();
    }

    private boolean refreshSelectedUI(int index) {
        boolean success = false;
        // Rejects -1 from a failed indexOf and any index past the end, returning false without
        // changing anything.
        if (index > -1 && index < mFlies.size()) {
            // Stamps the file with the next shared sequence number, then redraws every card and
            // moves the current time to the file's start.
            mFlies.get(index).setSequence(sSequence.addAndGet(1));
            mRecyclerAdapter.notifyDataSetChanged();
            setCurrentTime(mFlies.get(index).getFileStartTime());
            success = true;
        }
        return success;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With AT_MOST, the spec size is ignored and the fixed dp_374 width is used, even if the
        // parent offers less.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) Utility.getResDimention(R.dimen.dp_374);
        }
        // Height is always dp_120 whatever the spec. The list child gets the full width and
        // exactly dp_65 of height.
        setMeasuredDimension(width, (int) Utility.getResDimention(R.dimen.dp_120));
        mViewWidth = getMeasuredWidth();
        measureChildren(
                MeasureSpec.makeMeasureSpec((int) mViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) Utility.getResDimention(R.dimen.dp_65),
                        MeasureSpec.EXACTLY));
        UNDER_SCALE_BASELINE = Utility.getResDimention(R.dimen.dp_100);
        UNDER_HEIGHT = Utility.getResDimention(R.dimen.dp_20);
        // calculateValues needs mViewWidth, so it runs only after the width is set above.
        calculateValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        resetPaint(mPaint);
        // Draw order matters: the white strip and file bars come first, then the hour labels, then
        // the shadow band under the strip, and last the marker on top.
        drawUnderFiles(canvas, mPaint);
        drawUnderScale(canvas, mPaint);
        drawShadow(canvas, mPaint);
        drawOnShowFrame(canvas, mPaint);

    }

    private void drawOnShowFrame(Canvas canvas, Paint paint) {
        // Timeline x for the current time is one margin of padding plus one margin per hour. With
        // width 374, mHourMargin is about 14.4, so 12:00 (43200 s) lands at 13 margins, about 187,
        // which is the middle.
        float onShowFramePoint = mHourMargin * 1f + mHourMargin * mCurrentTimeInSeconds / 3600f;
        mDestRect.set((int) (onShowFramePoint - Utility.getResDimention(R.dimen.dp_12)),
                (int) Utility.getResDimention(R.dimen.dp_72),
                (int) (Utility.getResDimention(R.dimen.dp_12) + onShowFramePoint),
                (int) Utility.getResDimention(R.dimen.dp_103));
        // Near either end the 24dp-wide marker is shifted, not shrunk, so it stays fully inside
        // the view.
        if (mDestRect.left < 0) {
            mDestRect.set(0, mDestRect.top, mDestRect.width(), mDestRect.bottom);
        } else if (mDestRect.right > mViewWidth) {
            mDestRect.set((int) mViewWidth - mDestRect.width(), mDestRect.top, (int) mViewWidth,
                    mDestRect.bottom);
        }
        canvas.drawBitmap(mShadowBitmap, mSrcRect, mDestRect, paint);
    }

    private void drawShadow(Canvas canvas, Paint paint) {
        int foreColor = Color.rgb(193, 194, 194);
        int backColor = Color.rgb(229, 230, 230);
        int[] mColors = new int[]{foreColor, backColor};// 渐变颜色数组
        // A vertical gradient over the band between dp_100 and dp_103, from grey to a lighter
        // grey; mirror mode repeats it reversed outside that range.
        LinearGradient shader = new LinearGradient(0, Utility.getResDimention(R.dimen.dp_100), 0,
                Utility.getResDimention(R.dimen.dp_103), mColors, null,
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // The band is inset 8 px from each side.
        canvas.drawRect(8, Utility.getResDimention(R.dimen.dp_100), mViewWidth - 8,
                Utility.getResDimention(R.dimen.dp_103), paint);
        // The shader would otherwise stay on the shared paint and colour later draws.
        resetPaint(paint);
    }

    @Override protected void calculateValues() {
        // Splits the width into 26 parts: 24 hours plus one part of padding on each side.
        mHourMargin = mViewWidth / 26;
    }

    private Paint resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(dip2px(1));
        paint.setColor(mTintColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utility.getResDimention(R.dimen.dp_11));
        return paint;
    }

    private void drawUnderFiles(Canvas canvas, Paint paint) {
        paint.setColor(Color.WHITE);
        // A white background for the whole strip, drawn before the file bars so they sit on top of
        // it.
        canvas.drawRect(0, UNDER_SCALE_BASELINE - UNDER_HEIGHT, mViewWidth, UNDER_SCALE_BASELINE,
                paint);
        if (mFlies != null) {
            paint.setStyle(Paint.Style.FILL);
            for (RemoteFileInfo f : mFlies) {
                drawFileForUnders(canvas, paint, f);
            }
            // Alarm extras are drawn only when mFlies is set, and after the main files, so they
            // cover any bars they overlap.
            if (mAdditionalAlarmFiles != null) {
                for (RemoteFileInfo remoteFileInfo : mAdditionalAlarmFiles) {
                    drawFileForUnders(canvas, paint, remoteFileInfo);
                }
            }
        }
    }

    private void drawFileForUnders(Canvas canvas, Paint paint, RemoteFileInfo f) {
        // The default blue is used only when no colour source is set.
        int color = 0xFF009DE1;
        if (mColorCapture != null) {
            color = mColorCapture.getColorByFile(f);
        }
        paint.setColor(color);
        Calendar fileStartTime = f.getFileStartTime();
        Calendar fileEndTime = f.getFileEndTime();
        float start = getHourX(fileStartTime);
        float end = getHourX(fileEndTime);
        // Very short files get at least 4 px so they stay visible: 100 to 101 becomes 100 to 104.
        // Clamping to the view bounds happens after this widening.
        if (end - start < 4) {
            end = start + 4;
        }
        if (start < 0) {
            start = 0;
        }
        if (end > mViewWidth) {
            end = mViewWidth;
        }
        canvas.drawRect(start, UNDER_SCALE_BASELINE - UNDER_HEIGHT, end, UNDER_SCALE_BASELINE,
                paint);
    }

    private void drawUnderScale(Canvas canvas, Paint paint) {
        paint.setColor(Color.GRAY);
        // Labels every 6 hours, 0:00 through 24:00, five in all, each centred at that hour's x,
        // which is hour plus one margins.
        for (int i = 0; i < 25; i += 6) {
            float x = mHourMargin * (i + 1f);
            canvas.drawText(i + ":00", x, Utility.getResDimention(R.dimen.dp_118), paint);
        }
    }

    private float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 to the scaled value without rounding, so on a density-2 screen 1dp becomes 2.5.
        return dpValue * scale + 0.5f;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        mSelectedListener = selectedListener;
    }

    /**
     * A null file counts as success with nothing changed, and a null mFlies returns false. A file
     * not found by equals falls back to the first file with identical start and end times.
     */
    public boolean setSelectedFile(RemoteFileInfo fileInfo) {
        boolean success = false;
        if (fileInfo == null) {
            success = true;
        } else if (mFlies != null) {
            int index = mFlies.indexOf(fileInfo);
            success = refreshSelectedUI(index);
            if(!success){
                Calendar startTime=fileInfo.getFileStartTime();
                Calendar endTime=fileInfo.getFileEndTime();
                for(int i=0;i<mFlies.size();i++){
                    if(mFlies.get(i).getFileStartTime().compareTo(startTime)==0&&
                            mFlies.get(i).getFileEndTime().compareTo(endTime)==0){
                        success=refreshSelectedUI(i);
                        if(success){
                            // The scroll happens only after a successful refresh.
                            moveToPosition(i);
                        }
                        break;
                    }
                }
                return success;
            }
            moveToPosition(index);
        }
        return success;
    }

    /**
     * With scrollTo false this is the same as the one-argument version. With scrollTo true only an
     * equals match counts, with no time fallback, and the list jumps there at once instead of
     * through the posted moveToPosition.
     */
    public boolean setSelectedFile(RemoteFileInfo fileInfo, boolean scrollTo) {
        boolean success = false;
        if(!scrollTo){
            success=setSelectedFile(fileInfo);
        }else if( mFlies != null) {
                int index = mFlies.indexOf(fileInfo);
                success=refreshSelectedUI(index);
              if (success) {
                  mRecycler.scrollToPosition(mFlies.indexOf(fileInfo));
                  super.setCurrentTime(fileInfo.getFileStartTime());
              }
        }
        return success;
    }


    private void moveToPosition(final int n) {
        // Posted so the visible positions are read after any pending layout, such as the one from
        // notifyDataSetChanged in refreshSelectedUI.
        mRecycler.post(new Runnable() {
            @Override public void run() {
                // 先从RecyclerView的LayoutManager中获取当前所有可见的item的位置
                if (mRecycler.getChildAt(0) != null) {
                    // Reached only when at least one card is laid out; otherwise the posted call
                    // does nothing.
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // 判断n的位置是否在第一个位置之前或者最后一个item之后
                    if (n <= firstItem || n >= lastItem) {
                        // Bounds are checked only on this path. The smooth-scroll path below is
                        // reached only for n strictly between the first and last visible
                        // positions.
                        if (!(n>=0&&n<mFlies.size())) {
                            return;
                        }
                        // 如果当前item超出一屏幕是就先跳到指定item位置
                        mRecycler.scrollToPosition(n);
                        // 刷新界面
                        setCurrentTime(mFlies.get(n).getFileStartTime());
                    } else {// 得到要移动的item在当前屏幕上的第几个位置
                        int position = (firstItem + lastItem) / 2;
                        // 跳转到指定item位置
                        int width = mRecycler.getChildAt(0).getWidth();
                        // Assumes every card has the width of the first child. Example: first 2
                        // and last 8 give a middle of 5; with n 3 and width 100 the result is 200,
                        // and scrolling by -200 brings item 3 to the middle.
                        int pixelToRight = (position - n) * width;
                        // 调用这个方法可以实现惯性滑动目标item位于屏幕中央
                        mRecycler.smoothScrollBy(-pixelToRight, 0);
                        // 刷新界面
                        setCurrentTime(mFlies.get(n).getFileStartTime());
                    }
                }
            }
        });
    }

    /**
     * Returns window y values only: the list's top and bottom, then the band from the list's
     * bottom down to this view's bottom edge.
     */
    public int[] getGuideRect() {
        int[] r1=new int[2];
        mRecycler.getLocationInWindow(r1);
        int[] r2=new int[2];
        getLocationInWindow(r2);
        return new int[]{r1[1], r1[1]+mRecycler.getHeight(),r1[1]+mRecycler.getHeight(),r2[1]+getMeasuredHeight()};//here we can only compare the y-axis;
    }

}
