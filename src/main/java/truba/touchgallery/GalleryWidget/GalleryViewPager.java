/*
 * Lets a ViewPager share swipes with the zoomable image it shows: each touch event is handed to
 * the pager only when the current TouchImageView allows it. handleMotionEvent records where a
 * touch went down and, on later move and up events, returns how far pointer 0 has moved since
 * then. onTouchEvent and onInterceptTouchEvent run the same checks, so the pager neither takes nor
 * continues a swipe that the image should handle.
 */
package truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import truba.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager
{

    public GalleryViewPager(Context context)
    {
        super(context);
    }

    /**
     * Must be set to the image on the current page before any touch event arrives, because both
     * handlers call it without a null check.
     */
    public TouchImageView mCurrentView;
    public GalleryViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    /**
     * Position of pointer 0 at the last ACTION_DOWN; move and up deltas are measured from here.
     */
    PointF last;

    private float[] handleMotionEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_DOWN:
                last = new PointF(ev.getX(0), ev.getY(0));
                break;


            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Returns {dx, dy} from the down point; e.g. down at x=100 and a move to x=60
                // gives dx=-40, a leftward drag.
                PointF curr = new PointF(ev.getX(0), ev.getY(0));
                float[] result = new float[]{
                        (curr.x - last.x),
                        (curr.y - last.y)
                };
                return result;

        }
        // Down and every other action yield null, which the handlers treat as no direction yet.
        return null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Passes every release to the pager first, so it can end a drag even when the checks below
        // return false.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(ev);
        }

        boolean result;
        float[] xy = handleMotionEvent(ev);

        // When the image allows paging, the event goes straight to the pager.
        if (mCurrentView.pagerCanScroll())
        {
            result = super.onTouchEvent(ev);
        }

        else if (xy != null && mCurrentView.onRightSide && xy[0] < 0) {
            // Reached when the current view reports onRightSide and the finger moved left, as in
            // the dx=-40 example, so the pager may swipe to the next page.
            result = super.onTouchEvent(ev);
        }

        else if (xy != null && mCurrentView.onLeftSide && xy[0] > 0) {
            // Mirror case: onLeftSide with a rightward drag, dx greater than 0.
            result = super.onTouchEvent(ev);
        }
        else if (xy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
            // A down event has no direction yet, so the pager receives it whenever the image
            // reports either side; this lets it start tracking a possible swipe.
            result = super.onTouchEvent(ev);
        }
        else
        {
            // Otherwise the event is withheld and false is reported, leaving the gesture to the
            // image.
            result = false;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The interception path repeats the same release handling and checks, so the pager takes
        // events away from the image only under the same conditions.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(ev);
        }

        boolean result;
        float[] xy = handleMotionEvent(ev);

        if (mCurrentView.pagerCanScroll())
        {
            result = super.onInterceptTouchEvent(ev);
        }

        else if (xy != null && mCurrentView.onRightSide && xy[0] < 0) {
            result = super.onInterceptTouchEvent(ev);
        }

        else if (xy != null && mCurrentView.onLeftSide && xy[0] > 0) {
            result = super.onInterceptTouchEvent(ev);
        }
        else if (xy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
            result = super.onInterceptTouchEvent(ev);
        }
        else
        {
            result = false;
        }
        return result;

    }
}
