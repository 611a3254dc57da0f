/*
 * Places each child by its own angle on a circle of mAxisRadius around an origin on one side edge
 * of this view. The angle is read from the child's ArcLayout.LayoutParams, the only params type
 * this view accepts, and each setter re-runs measure and layout so a change shows at once. The
 * view's own size comes only from mRadius, whatever the parent offers, while children keep their
 * natural size and are centred on their points.
 */
package com.lorvevik.functions.bubble.arcLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children on an arc: each child's centre lies axisRadius from the origin at the
 * child's angle. For LEFT the origin is the left centre and 0 degrees points up, 90 right and 180
 * down; RIGHT is turned half a turn: origin at the right centre, 0 down, 90 left, 180 up. It is
 * radius wide and twice radius tall.
 */
public class ArcLayout extends ViewGroup {

    private Arc mArc = Arc.LEFT;
    private int mAxisRadius;
    private int mRadius;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAxisRadius(int axisRadius) {
        mAxisRadius = axisRadius;
        requestLayout();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setArc(Arc arc) {
        mArc = arc;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured without limits, so each takes the size it asks for; the parent's
        // specs are not passed on to them.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(mRadius, 2 * mRadius);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For RIGHT the sign turns both offsets around. With axisRadius 100 and angle 90, LEFT
        // puts the centre 100 px right of the left edge at mid height, and RIGHT puts it 100 px
        // left of the right edge.
        int direction = mArc == Arc.LEFT ? 1 : -1;
        int originX = mArc == Arc.LEFT ? 0 : r - l;
        // Child coordinates are relative to this view, so the origin comes from the view's own
        // width and height rather than from l and t.
        int originY = (b - t) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(((LayoutParams) child.getLayoutParams()).getAngle());
            int centerX = originX + (int) Math.round(direction * mAxisRadius * Math.sin(angle));
            int centerY = originY - (int) Math.round(direction * mAxisRadius * Math.cos(angle));
            int halfWidth = child.getMeasuredWidth() / 2;
            int halfHeight = child.getMeasuredHeight() / 2;
            child.layout(centerX - halfWidth, centerY - halfHeight,
                    centerX + halfWidth, centerY + halfHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // A false answer here makes the framework convert the params through
        // generateLayoutParams(ViewGroup.LayoutParams), which keeps only width and height.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The copied params start with angle 0, so such a child sits straight above the origin for
        // LEFT.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The angle is in degrees. The AttributeSet constructor does not read it, so it stays 0
         * until setAngle is called.
         */
        private float mAngle;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public float getAngle() {
            return mAngle;
        }

        public void setAngle(float angle) {
            mAngle = angle;
        }
    }
}
