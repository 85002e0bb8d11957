/*
 * A ViewPager whose swiping can be switched off: with pagingEnabled false it neither handles nor
 * intercepts touches, so drags do not move pages and reach child views instead, while
 * setCurrentItem still works.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public GViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return this.pagingEnabled
                ? super.onTouchEvent(event)
                : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        return this.pagingEnabled
                ? super.onInterceptTouchEvent(event)
                : false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

}
