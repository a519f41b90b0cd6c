/*
 * Detects the soft keyboard showing or hiding on an Activity with a global layout listener on its
 * decor view, and can resize a content view to fit above it. Each layout pass compares the visible
 * display frame with the root view height. Only a change of state calls resize and the listener.
 * When a content view is given, the layout listener is removed once that view leaves the window.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘显隐监听：在 Activity 的 decor view 上比较可见区域与 decor 高度，被遮挡超过 1/4 视为键盘弹出，
 * 仅在状态变化时回调；可选地让内容区随键盘收缩。
 */
public final class KeyboardListener {

    /**
     * 键盘显隐回调
     */
    public interface OnKeyboardChangeListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private KeyboardListener() {
    }

    /**
     * @param resizeContent      键盘弹出时是否收缩 contentView 的高度，收起时还原
     * @param fullScreenKeyboard 收缩时 contentView 取整个可见区域的高度；否则只减去被键盘盖住的部分
     */
    public static void register(Activity activity, final View contentView, final boolean resizeContent,
                                final boolean fullScreenKeyboard, final OnKeyboardChangeListener l) {
        if (activity == null || activity.getWindow() == null || l == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last reported state. It starts hidden, so a first layout with no keyboard raises
            // no callback.
            private boolean shown;
            // MIN_VALUE marks that no height is saved yet, so a hide with no earlier show leaves
            // the height alone.
            private int originalHeight = Integer.MIN_VALUE;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int decorHeight = decorView.getRootView().getHeight();
                // A root that has not been laid out reports height 0. Skipping it keeps an empty
                // measure from deciding the state.
                if (decorHeight <= 0) {
                    return;
                }
                // For example, a root height of 1920 with a visible frame of 1100 leaves 820
                // covered, which is more than 480, so the keyboard counts as shown. A 100-pixel
                // status bar alone stays under the quarter.
                boolean nowShown = decorHeight - frame.height() > decorHeight / 4;
                if (nowShown == shown) {
                    return;
                }
                shown = nowShown;
                if (resizeContent && contentView != null) {
                    resize(frame, nowShown);
                }
                if (nowShown) {
                    l.onKeyboardShow();
                } else {
                    l.onKeyboardHide();
                }
            }

            private void resize(Rect frame, boolean nowShown) {
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                if (lp == null) {
                    return;
                }
                if (nowShown) {
                    // Saves the layout-param height, which may be MATCH_PARENT or WRAP_CONTENT
                    // rather than pixels, so hiding restores the original sizing rule.
                    originalHeight = lp.height;
                    if (fullScreenKeyboard) {
                        lp.height = frame.height();
                    } else {
                        int[] location = new int[2];
                        contentView.getLocationOnScreen(location);
                        int bottom = location[1] + contentView.getHeight();
                        // For example, a view with top at 200 and height 1600 ends at 1800. With
                        // frame.bottom at 1100 it is covered by 700, so its new height is 900.
                        int covered = Math.max(0, bottom - frame.bottom);
                        lp.height = Math.max(0, contentView.getHeight() - covered);
                    }
                } else if (originalHeight != Integer.MIN_VALUE) {
                    lp.height = originalHeight;
                }
                contentView.setLayoutParams(lp);
            }
        };
        // Added on every register call, so repeated calls add further listeners that each call
        // back.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (contentView != null) {
            // 内容区离开窗口（如弹窗关闭）后移除监听，避免泄漏与重复回调
            contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    // The attach listener also removes itself, so the detach is handled only once.
                    v.removeOnAttachStateChangeListener(this);
                }
            });
        }
    }
}
