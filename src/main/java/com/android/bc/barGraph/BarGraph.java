/*
 * Draws a daily bar chart of per-day second counts, with a dashed line at 1200 seconds (labelled
 * 20 minutes), red bars above that line, weekly date labels and a callout showing the selected
 * day's date and duration. setData centres the span of non-zero days and shifts the start date to
 * match, then setAdaptedData stores the values and calls refreshValues. refreshValues turns the
 * view size and data into width and height units and one rectangle per bar. onDraw always draws
 * the axes and labels, then either a no-data message or the dashed line, bars and callout. Touches
 * move the selection between bars.
 */
package com.android.bc.barGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BarGraph extends View {

    /**
     * Baseline of the bars, 23dp above the view's bottom edge.
     */
    private static final int BOTTOM_LINE_Y =  (int) Utility.dip2px(23);

    private static final int RED_COLOR = Color.rgb(255, 94, 98);

    //first init value
    private float radius;
    private Paint linePaint;
    private Paint dashPaint;
    private Paint pillarPaint;

    private float mWidthUnit;
    /**
     * Pixels per second of bar height. It starts at 1dp and is replaced once a non-zero max is
     * known.
     */
    private float mHeightUnit = Utility.dip2px(1);
    private float mLowAreaHeightUnit;

    private float mGraphWidth;
    private float mGraphHeight;

    /**
     * One rectangle per bar, rebuilt by refreshValues. Touch handling and drawing both index it in
     * step with data.
     */
    private List<RectF> rectFList = new ArrayList<>();
    private RectF mTopRect;

    /**
     * False until setAdaptedData runs and again after setNoData; it switches drawing between the
     * chart and the no-data message.
     */
    private boolean mIsHasData;

    //click bar display
    private int mSelectedIndex;
    RectF tempRect = null;

    //view receive value
    private int amount;
    private Calendar mStartTime = Calendar.getInstance();
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
    private int[] data;
    private int max;

    private int lineColor = Utility.getResColor(R.color.shape_line_e1);

    public BarGraph(Context context) {
        super(context);
        init();
    }

    public BarGraph(Context context, int amount, int[] data, int max, View parent) {
        super(context);

        this.amount = amount;
        this.data = data;
        this.max = max;

        init();
    }

    public BarGraph(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarGraph(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // init paint
        initPaint();

        //pillar rectF
        mTopRect = new RectF();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        refreshValues();
    }

    private void refreshValues(){
        // 50dp on the right are kept free for the "date" and "20 minutes" labels.
        mGraphWidth = (int) (getWidth() - Utility.dip2px(50));
        mGraphHeight = (int) (getHeight() - Utility.dip2px(80));
        // Each bar takes one unit and the gap after it another, so 56 units fit 28 bars. With a
        // 560px graph width a unit is 10px, and bar 3 spans x = 60 to 70.
        mWidthUnit = mGraphWidth/56f;

        //calculate meta bar's height
        if (max != 0) {
            // Values above 1200 scale linearly up to max. For example, a 400px graph with max 4000
            // gives 0.1px per second.
            mHeightUnit = mGraphHeight/max;
            mLowAreaHeightUnit = mHeightUnit;
            // Values up to 1200 use their own unit, raised when needed so the 1200 line sits at
            // least 12dp above the baseline even when max is very large.
            if(mLowAreaHeightUnit * 1200f <  Utility.dip2px(12)){
                mLowAreaHeightUnit =  Utility.dip2px(12) / 1200f;
            }
        }

        radius = mWidthUnit / 2;

        // Without data only the units are needed, for the decorations.
        if (!mIsHasData) {
            return;
        }

        //calculate every column's displayed height and position
        rectFList.clear();
        for (int index = 0; index < amount; index++) {
            float height;
            // Picks the scale by value. Any non-zero bar is then stretched to at least 8dp so it
            // stays visible and touchable, while zero stays flat.
            if(data[index] > 1200){
                height = mHeightUnit * data[index];
            }else{
                height = mLowAreaHeightUnit * data[index];
            }

            if(height < Utility.dip2px(8) && height != 0){
                height  = Utility.dip2px(8);
            }
            float top = getHeight() - BOTTOM_LINE_Y - height;
            float bottom = getHeight() - BOTTOM_LINE_Y;
            // Bar i fills unit 2i, and unit 2i+1 is left as the gap.
            float left = index * 2 * mWidthUnit;
            float right = (index * 2 + 1) * mWidthUnit;
            RectF rectF = new RectF(left, top, right, bottom);
            rectFList.add(rectF);
        }
    }

    private void initPaint() {
        pillarPaint = new Paint();
        pillarPaint.setStyle(Paint.Style.FILL);


        linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextSize(Utility.dip2px(11));
        linePaint.setStrokeWidth(Utility.dip2px(0.8f));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);


        dashPaint = new Paint();
        dashPaint.setColor(lineColor);
        dashPaint.setStrokeWidth(Utility.dip2px(0.8f));
        dashPaint.setStyle(Paint.Style.STROKE);
        //dash line
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{Utility.dip2px(5), Utility.dip2px(5)}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw behind
        drawDecors(canvas);

        if (!mIsHasData) {
            //no data message
            String dataText = Utility.getResString(R.string.battery_for_go_page_statistics_no_data);
            // The message is centred over the graph area, not the whole view.
            float messageX = mGraphWidth / 2;
            float messageY = getHeight() - Utility.dip2px(20) - mGraphHeight / 2;
            canvas.drawText(dataText, messageX, messageY, linePaint);
        } else {
            // draw dashLine
            drawDashLine(canvas);

            //draw days
            drawDays(canvas);

            //draw the rect which be clicked
            drawSelect(canvas);
        }
    }

    private void drawSelect(Canvas canvas) {
        if (mIsHasData) {
            float centerX = rectFList.get(mSelectedIndex).centerX();
            // The 60dp callout is centred on the selected bar but pushed right so it never starts
            // left of x = 0.
            int startX = (int) (centerX - Utility.dip2px(30));
            startX = startX < 0 ? 0 : startX;
            int endX = (int) (startX + Utility.dip2px(60));
            mTopRect.set(startX, (int) Utility.dip2px(15), endX, (int) Utility.dip2px(50));
            // Callout and pointer line are red above 1200 seconds and blue otherwise, matching the
            // bar colours in drawDays.
            linePaint.setColor(data[mSelectedIndex] > 1200 ? RED_COLOR : Color.rgb(0, 157, 225));
            canvas.drawRoundRect(mTopRect, Utility.dip2px(5), Utility.dip2px(5), linePaint);

            canvas.drawLine(centerX, Utility.dip2px(50), centerX, getHeight() - BOTTOM_LINE_Y, linePaint);

            //draw top display text
            linePaint.setColor(Color.WHITE);
            linePaint.setTextAlign(Paint.Align.CENTER);
            Calendar temp = (Calendar) mStartTime.clone();
            temp.add(Calendar.DAY_OF_YEAR,mSelectedIndex);

            // Over 60 seconds the text shows whole minutes by integer division, so 125 shows as 2
            // minutes; 1 to 60 shows seconds, and anything else shows 0 seconds.
            String dataText = data[mSelectedIndex] > 60 ? (data[mSelectedIndex] / 60)
                    + Utility.getResString(R.string.common_time_minute)
                    : (data[mSelectedIndex] > 0 ? data[mSelectedIndex]+ Utility.getResString(R.string.common_time_second)
                    : "0"+Utility.getResString(R.string.common_time_second));
            canvas.drawText(dataText, mTopRect.centerX(), mTopRect.bottom - Utility.dip2px(5), linePaint);
            canvas.drawText(sdf.format(temp.getTime()), mTopRect.centerX(), mTopRect.bottom - Utility.dip2px(20), linePaint);
        }
    }

    private void drawDecors(Canvas canvas) {

        linePaint.setColor(lineColor);
        // The two horizontal axis lines sit 20dp and 1dp above the bottom, and the date labels are
        // drawn between them.
        float bottom = getHeight() - Utility.dip2px(1);
        //底部的线
        float distanceToBottom = getHeight() - Utility.dip2px(20);
        canvas.drawLine(0, distanceToBottom, mGraphWidth, distanceToBottom, linePaint);
        canvas.drawLine(0, bottom, mGraphWidth,bottom, linePaint);

        // dates under the axis, one per week
        linePaint.setColor(Color.GRAY);
        linePaint.setTextAlign(Paint.Align.CENTER);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the test picks every day that falls
        // on a Sunday. A Saturday start, for example, labels days 1, 8, 15 and 22, each at its
        // bar's left edge.
        int dayOfWeek = mStartTime.get(Calendar.DAY_OF_WEEK);
        for (int day = 0; day < 28; day++) {
            if ((dayOfWeek + day) % 7 == 1) {
                Calendar temp = (Calendar) mStartTime.clone();
                temp.add(Calendar.DAY_OF_YEAR, day);
                canvas.drawText(sdf.format(temp.getTime()), day * mWidthUnit * 2, getMeasuredHeight() - Utility.dip2px(6), linePaint);
            }
        }

        //the text of date
        String dateText = Utility.getResString(R.string.battery_for_go_page_statistics_date);
        linePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(dateText, mGraphWidth + Utility.dip2px(15), distanceToBottom, linePaint);

        // Same 1200-second height as the dashed line in drawDashLine, moved 5dp down so its "20
        // minutes" label sits beside the line.
        float low_s_height = 1200f * mLowAreaHeightUnit;
        float y = getHeight() - BOTTOM_LINE_Y - low_s_height + Utility.dip2px(5);


        if (mIsHasData) {
            //label of the dash line on the right side
            dateText = 20 + Utility.getResString(R.string.common_time_minute);
            canvas.drawText(dateText, mGraphWidth + Utility.dip2px(15), y, linePaint);
        }

        //LINE Y
        dateText = Utility.getResString(R.string.battery_page_statistics_table_y_axis);
        canvas.drawText(dateText, 0, Utility.dip2px(13), linePaint);
    }

    private void drawDays(Canvas canvas) {
        if (mIsHasData) {
            for (int index = 0; index < amount; index++) {
                // Only a selected bar under the threshold turns blue; bars above 1200 stay red
                // even when selected.
                if (mSelectedIndex == index && data[index] < 1200) {
                    pillarPaint.setColor(Utility.getResColor(R.color.common_blue_text));
                } else {
                    pillarPaint.setColor(data[index] > 1200 ? RED_COLOR : Color.BLACK);
                }
                canvas.drawRoundRect(rectFList.get(index), radius, radius, pillarPaint);
            }
        }
    }

    private void drawDashLine(Canvas canvas) {
        if (mIsHasData) {
            float low_s = 1200f * mLowAreaHeightUnit;
            float y = getHeight() - BOTTOM_LINE_Y - low_s;
            canvas.drawLine(0, y, mGraphWidth, y, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before any data is set there are no bars, so the touch is consumed and ignored.
        if (rectFList == null || rectFList.size() == 0) {
            return true;
        }
        int eventX = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int index = 0; index < amount; index++) {
                    // Selects the first bar whose right edge lies past the touch, so a touch in a
                    // gap picks the next bar. A bar with no data keeps the previous selection, and
                    // a touch past the last bar changes nothing.
                    if ((tempRect = rectFList.get(index)).right > eventX) {
                        if (data[index] > 0) {
                            mSelectedIndex = index;
                            invalidate();
                        }
                        break;
                    }
                }
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }


    //-------- set data when view instance --------
    public void setData(int amount, int[] data, int max, Calendar startTime){
        // If every value is zero, both ends keep their defaults, 0 and amount - 1, which makes the
        // offset 0.
        int leftMid = 0;
        int rightMid = amount - 1;
        int offset = 0;

        for(int i = 0; i < amount; i++){
            if(data[i] > 0) {
                leftMid = i;
                break;
            }
        }

        for(int i = amount - 1; i >= 0; i--){
            if(data[i] > 0) {
                rightMid = i;
                break;
            }
        }

        // Offset that moves the centre of the non-zero span to the middle slot. With 28 days and
        // data on days 20 to 27: (20 + 27) / 2 - 27 / 2 = 23 - 13 = 10.
        offset = (leftMid + rightMid)/2 - (amount - 1)/2;

        int[] int_array = new int[amount];
        for(int i = 0; i< amount;i++) {
            // Slots shifted past either end of the input are filled with zero. With offset 10 and
            // 28 days, slots 18 to 27 become zero.
            if (i + offset <= amount - 1 && i + offset >= 0) {
                int_array[i] = data[i + offset];
            } else {
                int_array[i] = 0;
            }
        }
        // Calendar.add changes the caller's Calendar in place, so the caller's start date moves by
        // the same offset as the data.
        startTime.add(Calendar.DAY_OF_YEAR, offset);
        setAdaptedData(amount,int_array,max,startTime);
    }

    private void setAdaptedData(int amount, int[] data, int max, Calendar startTime){
        mIsHasData = true;
        mStartTime = startTime;
        this.amount = amount;
        this.data = data;
        // The scale is at least 20 seconds, which keeps mHeightUnit finite and stops tiny maxima
        // from stretching the bars.
        this.max = max <= 20 ? 20 : max;

        // Units and bar rectangles are computed here and again on every layout.
        refreshValues();

        //initial the detail which the mouse click
        mSelectedIndex = amount > 0 ? amount - 1 : 0;

        // The selection already defaults to the last bar above, so the callout appears without a
        // touch.
        invalidate();
    }

    /**
     * Only the flag changes: bars, amount and max stay stored, and the units stay in use for the
     * axes and labels.
     */
    public void setNoData(){
        mIsHasData = false;
        invalidate();
    }
}
