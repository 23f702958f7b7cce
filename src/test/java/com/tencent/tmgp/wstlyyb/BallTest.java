/*
 * Checks the floating ball shown after login. It starts at the left edge, centred vertically. When
 * idle it shrinks to half width with a side image. After a drag it snaps to the nearer edge, and a
 * tap opens a side menu whose switch item logs out. Position comes from the ball root view's
 * WindowManager layout params, and the image from the resource its background was made from. Time
 * moves only when the main looper is idled, so delays are exact. Each touch also idles it, so
 * posted work runs before the next assertion.
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.miririx.NKBaseSDK;
import com.miririx.NKDataCenter;
import com.miririx.wstlapp.view.FloatPopup;
import com.miririx.wstlapp.view.Util;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BallTest {

    /**
     * Ball side in pixels; the expected x, y and width below all derive from it. At density 2, for
     * example, it is 80 and the shrunk width is 40.
     */
    private final int size = Util.dp2px(40);
    /**
     * Taken from the system display metrics, the same source dp2px uses.
     */
    private final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * The ball sits in its own window, so its position is read from the root view's layout params,
     * not from view offsets.
     */
    private static WindowManager.LayoutParams place(FloatPopup ball) {
        return (WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams();
    }

    private static int image(FloatPopup ball) {
        return shadowOf(ball.getContentView().getBackground()).getCreatedFromResId();
    }

    /**
     * Down time and event time are the same, with no modifier keys; idling afterwards runs
     * whatever the touch posted.
     */
    private static void touch(FloatPopup ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ball.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu strip's view with that id, while the strip is on screen. */
    private static View menu(MainActivity start, int id) {
        // Each added window is its own root view here, so the menu is found by scanning all of
        // them.
        ShadowWindowManagerImpl windows = Shadow.extract(start.getWindowManager());
        for (View window : windows.getViews()) {
            View view = window.findViewById(id);
            // Skips the root itself and windows that are no longer attached, so null means the
            // strip is off screen.
            if (view != null && view != window && window.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock forward, firing delayed posts that fall due in that span.
     */
    private static void after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The start's ball after a login. */
    private static FloatPopup ball(MainActivity start) throws Exception {
        // Logging in through the page is what makes MainActivity show the ball.
        AppRun.loginWithQQ(start);
        FloatPopup ball = FloatPopup.getInstance(start);
        // Android's no-argument ViewConfiguration answers the unscaled slop; Robolectric's answers 0.
        Field touchSlop = FloatPopup.class.getDeclaredField("touchSlop");
        touchSlop.setAccessible(true);
        // Set before any touch, so a move farther than the slop counts as a drag and a
        // press-release in place counts as a tap.
        touchSlop.set(ball, ViewConfiguration.getTouchSlop());
        return ball;
    }

    @Test
    public void ballShrinksWhenIdleSnapsToTheNearerEdgeAndOpensItsMenuOnATap() throws Exception {
        ActivityController<MainActivity> run = AppRun.firstStart().setup();
        MainActivity start = run.get();
        FloatPopup ball = ball(start);
        assertTrue(ball.isShowing());
        // x is 0 and y centres the ball: with screen height 800 and size 80, y = 400 - 40 = 360.
        assertEquals(0, place(ball).x);
        assertEquals(screenHeight / 2 - size / 2, place(ball).y);
        assertEquals(R.drawable.float_ball, image(ball));

        // After 3 idle seconds the ball is half width with the left-edge image, since it sits at x
        // 0.
        after(3);
        assertEquals(size / 2, place(ball).width);
        assertEquals(R.drawable.float_ball_left, image(ball));

        // A drag to the right half snaps to the right edge, and shrinks 5 s later.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 200);
        assertEquals(R.drawable.float_ball, image(ball));
        // Releasing at screenWidth - 50 is past the middle, so x snaps to screenWidth - size,
        // flush with the right edge.
        touch(ball, MotionEvent.ACTION_MOVE, screenWidth - 50, 220);
        touch(ball, MotionEvent.ACTION_UP, screenWidth - 50, 220);
        assertEquals(screenWidth - size, place(ball).x);
        assertEquals(size, place(ball).width);
        // The shrink after a drag waits 5 s from release: still full width after 4 s, half width
        // after the fifth.
        after(4);
        assertEquals(size, place(ball).width);
        after(1);
        assertEquals(size / 2, place(ball).width);
        assertEquals(R.drawable.float_ball_right, image(ball));

        // A tap opens the mirrored menu beside it; the menu's ball closes it.
        touch(ball, MotionEvent.ACTION_DOWN, screenWidth - 20, 220);
        touch(ball, MotionEvent.ACTION_UP, screenWidth - 20, 220);
        // The ball stays in its window but turns invisible while the menu is open.
        assertEquals(View.INVISIBLE, ball.getContentView().getVisibility());
        View switchItem = menu(start, R.id.tvSwitch);
        View menuBall = menu(start, R.id.ivFloatBall);
        // At the right edge the menu's items lie entirely to the left of its ball.
        assertTrue(switchItem.getRight() <= menuBall.getLeft());
        menuBall.performClick();
        // Clicking the menu's ball removes the strip and shows the ball again, which then shrinks
        // on the usual 5 s timer.
        assertNull(menu(start, R.id.tvSwitch));
        assertEquals(View.VISIBLE, ball.getContentView().getVisibility());
        after(5);
        assertEquals(size / 2, place(ball).width);

        // Destroying MainActivity releases the ball, so it no longer shows.
        run.destroy();
        assertFalse(ball.isShowing());
    }

    @Test
    public void menuSwitchItemLogsOutAndOpensTheLoginPage() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();
        FloatPopup ball = ball(start);
        // A tap near the left edge opens the menu for the ball at x 0.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_UP, 10, 200);

        // The switch item closes the strip and logs out in one click.
        menu(start, R.id.tvSwitch).performClick();

        assertNull(menu(start, R.id.tvSwitch));
        assertFalse(NKBaseSDK.getInstance().isLogged);
        assertEquals("", NKDataCenter.getInstance().getStringData("uuid"));
        // Both stored keys are erased, so each reads back as "".
        assertEquals("", NKDataCenter.getInstance().getStringData("token"));
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        // YSDK's login record no longer has a zero flag once the switch item has run.
        assertNotEquals(0, record.flag);
        // The switch item opens the login page by itself, without the game calling login.
        AppRun.loginPage(start);
    }
}
