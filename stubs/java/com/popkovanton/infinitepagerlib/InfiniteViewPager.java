// Stand-in for com.popkovanton.infinitepagerlib (InfinitePager 1.0.1+, JitPack only, not served
// here): a ViewPager whose pages loop (its positions run over the adapter's pages many times, from
// the middle) with a row of dots for the pages below it.
package com.popkovanton.infinitepagerlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends FrameLayout {

    /** How many times the pages repeat along the pager. */
    private static final int LOOPS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private InfiniteFragmentPagerAdapter adapter;

    /** Passes the looping positions on to the adapter. */
    private final PagerAdapter loop = new PagerAdapter() {
        @Override
        public int getCount() {
            return adapter.getCount() * LOOPS;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return adapter.getItemPosition(object);
        }
    };

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markCurrentDot();
            }
        });
    }

    public void setAdapter(InfiniteFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        // A change of the pages starts the loop again from the first page.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loop.notifyDataSetChanged();
                viewPager.setCurrentItem(adapter.getCount() * (LOOPS / 2), false);
            }
        });
        viewPager.setAdapter(loop);
        viewPager.setCurrentItem(adapter.getCount() * (LOOPS / 2), false);
        updateIndicator();
    }

    /** One dot a page; call after the adapter's page count changed. */
    public void updateIndicator() {
        indicator.removeAllViews();
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            dot.setStroke(1, Color.GRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(view, params);
        }
        markCurrentDot();
    }

    private void markCurrentDot() {
        int count = indicator.getChildCount();
        for (int i = 0; i < count; i++) {
            indicator.getChildAt(i).setAlpha(i == viewPager.getCurrentItem() % count ? 1f : 0.4f);
        }
    }
}
