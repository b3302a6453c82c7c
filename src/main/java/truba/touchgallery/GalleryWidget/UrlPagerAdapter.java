/*
 * Shows one page per image URL in a pager. instantiateItem builds a TouchImageView, has
 * ImageLoader fill it from the URL, adds it to the container at full size and returns the view
 * itself as the page's key. That is why isViewFromObject compares by identity and destroyItem
 * removes that same view. setPrimaryItem records the page in view in
 * GalleryViewPager.mCurrentView, so the container must be a GalleryViewPager.
 */
package truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import truba.touchgallery.TouchView.TouchImageView;

/**
 * Shows the image of each URL on its own page, and hands the page in view to GalleryViewPager.
 */
public class UrlPagerAdapter extends PagerAdapter
{
    private final Context context;
    private final List<String> resources;
    private final ImageLoader imageLoader;

    public UrlPagerAdapter(Context context, List<String> resources)
    {
        this.context = context;
        this.resources = resources;
        // One loader serves every page of this adapter.
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount()
    {
        return resources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position)
    {
        TouchImageView view = new TouchImageView(context);
        imageLoader.DisplayImage(resources.get(position), view);
        collection.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
