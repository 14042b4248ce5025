// Stand-in for the EasyFloat library (com.lzf.easyfloat.EasyFloat), which no registry here serves.
// An app-level floating window: show() inflates the layout and adds it to the WindowManager as an
// overlay window; it is hidden while an activity of the filter list is resumed, and with
// ShowPattern.FOREGROUND also while the app has no started activity; it can be dragged and, with
// SidePattern.RESULT_HORIZONTAL, comes to rest at the nearer side; dismissAppFloat(tag) removes it.
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnAppFloatAnimator;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EasyFloat {
    private static final String TAG = "EasyFloat";
    private static final Map<String, Builder> windows = new HashMap<>();
    private static boolean isDebug;
    private static int startedActivities;
    private static Activity resumedActivity;

    public static void init(Application application, boolean debug) {
        isDebug = debug;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                updateAll();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
                updateAll();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                updateAll();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumedActivity == activity) resumedActivity = null;
            }
        });
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismissAppFloat(String tag) {
        Builder builder = windows.remove(tag);
        if (builder != null && builder.view != null) {
            builder.windowManager.removeView(builder.view);
            if (isDebug) Log.d(TAG, "dismissAppFloat " + tag);
        }
    }

    private static void updateAll() {
        for (Builder builder : windows.values()) {
            builder.updateVisibility();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final Set<String> filter = new HashSet<>();
        private String tag = TAG;
        private ShowPattern showPattern = ShowPattern.ONLY_CURRENT;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private boolean dragEnable = true;
        private int layoutId;
        private OnInvokeView invokeView;
        private View view;

        Builder(Activity activity) {
            this.activity = activity;
            this.windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.START;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity | Gravity.TOP;
            return this;
        }

        public Builder setLocation(int x, int y) {
            params.x = x;
            params.y = y;
            return this;
        }

        /**
         * The animator is dropped in this stub, so windows always appear and leave without
         * animation; EasyFloat plays the given animator's enter and exit animations.
         */
        public Builder setAppFloatAnimator(OnAppFloatAnimator animator) {
            return this;
        }

        public Builder setFilter(Class<?>... classes) {
            for (Class<?> c : classes) {
                filter.add(c.getName());
            }
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /**
         * A window with a tag already shown is not added twice.
         */
        public void show() {
            if (windows.containsKey(tag)) {
                if (isDebug) Log.d(TAG, "float " + tag + " is already shown");
                return;
            }
            view = LayoutInflater.from(activity.getApplicationContext()).inflate(layoutId, null);
            if (invokeView != null) invokeView.invoke(view);
            if (dragEnable) view.setOnTouchListener(new DragListener());
            // This stub does not check the overlay permission before addView, so without it the
            // WindowManager call fails; EasyFloat's show() checks the permission first and asks
            // the user for it.
            windowManager.addView(view, params);
            windows.put(tag, this);
            updateVisibility();
        }

        void updateVisibility() {
            boolean filtered = resumedActivity != null && filter.contains(resumedActivity.getClass().getName());
            // Only FOREGROUND and the filter list hide the window here, so BACKGROUND and ALL_TIME
            // windows stay visible all the time; in EasyFloat a BACKGROUND window shows only while
            // the app is in the background.
            boolean hidden = filtered || (showPattern == ShowPattern.FOREGROUND && startedActivities <= 0);
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

        private class DragListener implements View.OnTouchListener {
            private float lastX;
            private float lastY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        moved = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        if (!moved && Math.abs(dx) < 5 && Math.abs(dy) < 5) return false;
                        moved = true;
                        boolean fromEnd = (Gravity.getAbsoluteGravity(params.gravity, v.getLayoutDirection()) & Gravity.RIGHT) == Gravity.RIGHT;
                        params.x += (int) (fromEnd ? -dx : dx);
                        params.y += (int) dy;
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        windowManager.updateViewLayout(v, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moved && sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
                            // The window jumps straight to the side here; EasyFloat slides it
                            // there with an animation.
                            params.x = params.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
                            windowManager.updateViewLayout(v, params);
                        }
                        return moved;
                }
                return false;
            }
        }
    }
}
