/*
 * Holds six fixed arc presets as public Integer arrays with seven entries each: index 0 is an axis
 * dimension resource ID, index 1 a radius dimension resource ID, and indices 2 to 6 are five plain
 * angle numbers, one per bubble item. Callers must resolve only the first two entries through
 * resources and use the rest as they are. The private constants exist only to fill these arrays;
 * the item size dimension is exposed beside them.
 */
package com.lorvevik.functions.bubble.arcLayout;

import com.lorvevik.functions.R;

public class ArcLayoutConfig {

    /**
     * Left-centre angles climb 15, 52, 90, 127, 165, with gaps of 37 or 38, so the five items
     * spread across the span with the middle one at 90.
     */
    private static final int CENTER_LEFT_AXIS = R.dimen.arc_center_left_axis;
    /**
     * Public, unlike its siblings, so other classes can read this radius resource directly instead
     * of pulling it from an array.
     */
    public static final int CENTER_LEFT_RADIUS = R.dimen.arc_center_left_radius;
    private static final int CENTER_LEFT_ANGLE1 = 15;
    private static final int CENTER_LEFT_ANGLE2 = 52;
    private static final int CENTER_LEFT_ANGLE3 = 90;
    private static final int CENTER_LEFT_ANGLE4 = 127;
    private static final int CENTER_LEFT_ANGLE5 = 165;

    /**
     * The right-centre preset uses the same two dimension resources as the left one, and its
     * angles are the left angles in reverse, so items are placed in the opposite order.
     */
    private static final int CENTER_RIGHT_AXIS = R.dimen.arc_center_left_axis;
    private static final int CENTER_RIGHT_RADIUS = R.dimen.arc_center_left_radius;
    private static final int CENTER_RIGHT_ANGLE1 = 165;
    private static final int CENTER_RIGHT_ANGLE2 = 127;
    private static final int CENTER_RIGHT_ANGLE3 = 90;
    private static final int CENTER_RIGHT_ANGLE4 = 52;
    private static final int CENTER_RIGHT_ANGLE5 = 15;

    /**
     * All four corner presets share one axis and one radius resource and differ only in angles,
     * which step by 20 across an 80-wide span.
     */
    private static final int CORNER_1_AXIS = R.dimen.arc_corner_axis;
    private static final int CORNER_1_RADIUS = R.dimen.arc_corner_radius;
    private static final int CORNER_1_ANGLE1 = 90;
    private static final int CORNER_1_ANGLE2 = 110;
    private static final int CORNER_1_ANGLE3 = 130;
    private static final int CORNER_1_ANGLE4 = 150;
    private static final int CORNER_1_ANGLE5 = 170;

    /**
     * Mirror of corner 1 about 90: 90 moves to 70, 50, 30, 10, since 90 − 20 = 70 matches 90 + 20
     * = 110.
     */
    private static final int CORNER_2_AXIS = R.dimen.arc_corner_axis;
    private static final int CORNER_2_RADIUS = R.dimen.arc_corner_radius;
    private static final int CORNER_2_ANGLE1 = 90;
    private static final int CORNER_2_ANGLE2 = 70;
    private static final int CORNER_2_ANGLE3 = 50;
    private static final int CORNER_2_ANGLE4 = 30;
    private static final int CORNER_2_ANGLE5 = 10;

    /**
     * Same angles as corner 2 but ascending, so item order is reversed.
     */
    private static final int CORNER_3_AXIS = R.dimen.arc_corner_axis;
    private static final int CORNER_3_RADIUS = R.dimen.arc_corner_radius;
    private static final int CORNER_3_ANGLE1 = 10;
    private static final int CORNER_3_ANGLE2 = 30;
    private static final int CORNER_3_ANGLE3 = 50;
    private static final int CORNER_3_ANGLE4 = 70;
    private static final int CORNER_3_ANGLE5 = 90;

    /**
     * Same angles as corner 1 but descending, ending on 90.
     */
    private static final int CORNER_4_AXIS = R.dimen.arc_corner_axis;
    private static final int CORNER_4_RADIUS = R.dimen.arc_corner_radius;
    private static final int CORNER_4_ANGLE1 = 170;
    private static final int CORNER_4_ANGLE2 = 150;
    private static final int CORNER_4_ANGLE3 = 130;
    private static final int CORNER_4_ANGLE4 = 110;
    private static final int CORNER_4_ANGLE5 = 90;

    /**
     * A dimension resource ID, so callers must resolve it to pixels before use.
     */
    public static final int FAB_SIZE_DIMEN_RES = R.dimen.fab_bubble_item_size;
    /**
     * Each array is boxed Integer and public static final, which fixes the reference but not the
     * contents; readers rely on axis at 0, radius at 1 and exactly five angles after them.
     */
    public static final Integer[] CORNER_1_ATTR_LIST = {CORNER_1_AXIS, CORNER_1_RADIUS, CORNER_1_ANGLE1, CORNER_1_ANGLE2, CORNER_1_ANGLE3, CORNER_1_ANGLE4, CORNER_1_ANGLE5};
    public static final Integer[] CORNER_2_ATTR_LIST = {CORNER_2_AXIS, CORNER_2_RADIUS, CORNER_2_ANGLE1, CORNER_2_ANGLE2, CORNER_2_ANGLE3, CORNER_2_ANGLE4, CORNER_2_ANGLE5};
    public static final Integer[] CORNER_3_ATTR_LIST = {CORNER_3_AXIS, CORNER_3_RADIUS, CORNER_3_ANGLE1, CORNER_3_ANGLE2, CORNER_3_ANGLE3, CORNER_3_ANGLE4, CORNER_3_ANGLE5};
    public static final Integer[] CORNER_4_ATTR_LIST = {CORNER_4_AXIS, CORNER_4_RADIUS, CORNER_4_ANGLE1, CORNER_4_ANGLE2, CORNER_4_ANGLE3, CORNER_4_ANGLE4, CORNER_4_ANGLE5};
    public static final Integer[] CENTER_LEFT_ATTR_LIST = {CENTER_LEFT_AXIS, CENTER_LEFT_RADIUS, CENTER_LEFT_ANGLE1, CENTER_LEFT_ANGLE2, CENTER_LEFT_ANGLE3, CENTER_LEFT_ANGLE4, CENTER_LEFT_ANGLE5};
    public static final Integer[] CENTER_RIGHT_ATTR_LIST = {CENTER_RIGHT_AXIS, CENTER_RIGHT_RADIUS, CENTER_RIGHT_ANGLE1, CENTER_RIGHT_ANGLE2, CENTER_RIGHT_ANGLE3, CENTER_RIGHT_ANGLE4, CENTER_RIGHT_ANGLE5};
}
