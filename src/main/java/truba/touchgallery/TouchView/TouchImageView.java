/*
 * Shows an image fitted whole inside the view and carries two public edge flags; pagerCanScroll
 * reports true only while both flags are set.
 */
package truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image page of the gallery. The image is shown whole, fitted to the page, so the pager may
 * always take a swipe; onLeftSide and onRightSide tell GalleryViewPager which edge of the image
 * is in view.
 */
public class TouchImageView extends ImageView
{
    /**
     * Both flags start true, so a new view lets the pager scroll until one of them is cleared.
     */
    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    public TouchImageView(Context context)
    {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public boolean pagerCanScroll()
    {
        return onLeftSide && onRightSide;
    }
}
