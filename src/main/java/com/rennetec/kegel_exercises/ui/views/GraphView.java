/*
 * Custom view that draws a grid of 50-pixel square cells and a line chart of the latest 100
 * pressure samples, with the area under the line filled. addPressureData and clearPressureData
 * only change the sample list and do not invalidate, so the chart changes on the next redraw.
 * onDraw trims the list to its last 100 entries and scales MAX_PRESSURE to the height of the whole
 * grid cells.
 */
package com.rennetec.kegel_exercises.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennetec.kegel_exercises.R;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {

    /**
     * The pressure that maps to the top of the grid; larger values plot above it.
     */
    public static final int MAX_PRESSURE = 4000;

    private static final float STEP_SIZE = 50.f;
    private static final int STROKE_WIDTH = 4;
    private Paint gridPaint;
    private Paint graphPaint;
    private Paint graphBackPaint;
    private List<Integer> pressureData;
    private Path path;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Only whole cells count: a height of 420 gives 8 cells, lines at 0 to 400, and an
        // actualHeight of 400 that the chart uses as its bottom.
        int stepsV = (int)(height/STEP_SIZE);
        for (int i = 0; i <= stepsV; i++) { //Draw horizontal grid lines
            float y = i * STEP_SIZE;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        float actualHeight = stepsV*STEP_SIZE;
        int stepsH = (int)(width/STEP_SIZE);
        for (int i = 0; i <= stepsH; i++) { //Draw vertical grid lines
            float x = i * STEP_SIZE;
            canvas.drawLine(x, 0, x,actualHeight, gridPaint);
        }

        if (pressureData.size() == 0)
            return;

        if (pressureData.size() > 100) {
            // Older samples are dropped by replacing the list with a copy of its last 100 entries.
            pressureData = new ArrayList<>(pressureData.subList(pressureData.size() - 100, pressureData.size()));
        }
        float normalizedScale = actualHeight/MAX_PRESSURE;
        // Each sample moves the line right by width/100, so 100 samples span the full width; the
        // first point sits at stepX and is joined from the bottom-left corner. With an
        // actualHeight of 400, a pressure of 2000 plots at y 200.
        float stepX = width/100.f;

        float startX = 0;
        float startY = actualHeight;

        path.reset();
        path.moveTo(startX, startY);
        for (Integer pressPoint : pressureData) {
            float endX = startX+stepX;
            float endY = actualHeight-pressPoint*normalizedScale;

            canvas.drawLine(startX, startY, endX, endY, graphPaint);
            path.lineTo(endX, endY);

            startX = endX;
            startY = endY;
        }
        // Dropping to the baseline closes the shape for the fill, which is drawn after the line
        // strokes and so covers them.
        path.lineTo(startX, actualHeight);
        canvas.drawPath(path, graphBackPaint);
    }

    public void addPressureData(Integer value) {
        // Negative values are stored as 0; there is no upper clamp.
        if (value<0)
            value = 0;
        pressureData.add(value);
    }

    public void clearPressureData() {
        pressureData.clear();
    }

    private void init() {
        int gridColor = getContext().getResources().getColor(R.color.borders_grey);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(STROKE_WIDTH);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setColor(gridColor);

        int graphColor = getContext().getResources().getColor(R.color.graph_line);
        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint.setStrokeWidth(STROKE_WIDTH);
        graphPaint.setStrokeCap(Paint.Cap.ROUND);
        graphPaint.setColor(graphColor);

        int backColor = getContext().getResources().getColor(R.color.graph_back);
        graphBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphBackPaint.setStyle(Paint.Style.FILL);
        graphBackPaint.setColor(backColor);

        // Every constructor calls init, so the list and path exist before any draw or add.
        pressureData = new ArrayList<>();
        path = new Path();
    }
}
