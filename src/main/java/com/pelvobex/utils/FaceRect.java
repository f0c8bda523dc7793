/*
 * Holds one detected face as a bounding box, landmark points and a score, plus raw_ copies of box
 * and points; toString prints only bound.
 */
package com.pelvobex.utils;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    public Rect bound;
    public Point[] point;
    public float score;
    public Rect raw_bound;
    public Point[] raw_point;

    public FaceRect() {
        bound = new Rect();
        raw_bound = new Rect();
    }

    @Override
    public String toString() {
        return bound.toString();
    }

}
