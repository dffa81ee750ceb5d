package com.evterel.component.base;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evterel.component.app.ActManager;
import com.evterel.component.rxmvp.RxManager;

/**
 * Base of the screens: onCreate sets the layout, then initViews, then initToolBar.
 */
public abstract class RxBaseActivity extends AppCompatActivity {

    protected RxManager mRxManager;

    /**
     * x where a swipe from the left edge began, or -1
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxManager = new RxManager();
        ActManager.getInstance().addActivity(this);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initToolBar();
    }

    public abstract int getLayoutId();

    public abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * true: a swipe to the right that starts at the left edge closes the screen
     */
    public abstract boolean isEnableSwipe();

    public void initToolBar() {
    }

    /**
     * Hook for screens with a list; they call it themselves.
     */
    public void initRecyclerView() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnableSwipe()) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            int width = getResources().getDisplayMetrics().widthPixels;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = ev.getX() < edge ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0 && ev.getX() - swipeStartX > width / 3f) {
                        swipeStartX = -1;
                        finish();
                        return true;
                    }
                    swipeStartX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeStartX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRxManager.clear();
        ActManager.getInstance().removeActivity(this);
    }
}
