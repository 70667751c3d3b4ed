/*
 * setImages copies the sources, and start gives a snapshot of them to a fresh page adapter and
 * schedules the turn runnable. The ImageLoader builds and fills each page's ImageView, so it must
 * be set before start. The runnable moves one page every DELAY and wraps from the last page to the
 * first. Any pending turn is removed before a restart and when the view leaves the window.
 */
package com.zalnetra.hxlsdx.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: one page per image, turning every few seconds; a tap reports the page's index
 * in the list given to setImages.
 */
public class CustomBanner extends FrameLayout {
    /**
     * Milliseconds between page turns.
     */
    private static final long DELAY = 3000;

    public interface ImageLoader {
        ImageView createImageView(Context context);

        void displayImage(Context context, Object path, ImageView imageView);
    }

    public interface OnBannerListener {
        void OnBannerClick(int position);
    }

    private final ViewPager viewPager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            // With one image or none, the runnable ends without rescheduling, so the carousel
            // stays still until start runs again.
            if (count > 1) {
                // With 3 images, for example, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                postDelayed(this, DELAY);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CustomBanner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public CustomBanner setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    public CustomBanner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the current images from the first page on; safe to call again after each reload.
     */
    public CustomBanner start() {
        // Removing first keeps a repeated start from running two turn chains at once.
        removeCallbacks(turn);
        // The adapter gets a copy, so a later setImages changes nothing on screen until start runs
        // again.
        viewPager.setAdapter(new BannerAdapter(new ArrayList<>(images)));
        postDelayed(turn, DELAY);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        private final List<Object> pages;

        BannerAdapter(List<Object> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), pages.get(position), view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the index in the snapshot, which matches the list given to
                        // setImages before start.
                        listener.OnBannerClick(position);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
