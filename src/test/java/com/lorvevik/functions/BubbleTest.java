/*
 * Robolectric tests of the floating bubble. Each test creates BubblesService by hand and registers
 * its binder as the answer to bindService for its intent, so the home activity binds to this very
 * instance. The tests turn the bubble on from the launcher image, then drive it with clicks and
 * synthetic touches. They check the overlay windows, the arc menu, the recorder state and the fab
 * position. After each test the recording is stopped and the initializer cleared on the
 * RecordManager.getInstance() object, so one test's state does not leak into the next.
 */
package com.lorvevik.functions;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorvevik.functions.bubble.bubbleLib.BubbleBaseLayout;
import com.lorvevik.functions.bubble.bubbleLib.BubbleFabLayout;
import com.lorvevik.functions.bubble.bubbleLib.BubbleInitializer;
import com.lorvevik.functions.bubble.bubbleLib.BubbleSettingsManager;
import com.lorvevik.functions.bubble.bubbleLib.BubblesService;
import com.lorvevik.functions.home.DisplaySettingsManager;
import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.recorder.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private BubblesService mService;
    private MainActivity mHome;

    @Before
    public void bindableService() {
        // The service has to exist before the activity is set up, since the binding registered
        // next is what the activity receives when it binds.
        mService = Robolectric.buildService(BubblesService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(mApp, BubblesService.class), new ComponentName(mApp, BubblesService.class),
                mService.onBind(null));
        mHome = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work queued on the main looper run before the test body starts.
        idle();
    }

    @After
    public void cleanUp() {
        RecordManager.getInstance().stopRecording();
        RecordManager.getInstance().setBubbleInitializer(null);
    }

    private static void idle() {
        // Advances the paused main looper by one second, so posted and briefly delayed tasks run;
        // helpers call it after each gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The bubble windows, in the order they were added; the activity's own are left out.
     */
    private List<View> windows() {
        List<View> bubbles = new ArrayList<>();
        // Filtering on BubbleBaseLayout is what drops the activity's windows. The index order of
        // the result is relied on, with index 2 taken as the arc menu.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                mService.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof BubbleBaseLayout) {
                bubbles.add(view);
            }
        }
        return bubbles;
    }

    private BubbleInitializer turnOn() {
        // Granting the overlay permission first makes the click add the bubble instead of showing
        // the permission dialog, the other branch tested below.
        ShadowSettings.setCanDrawOverlays(true);
        mHome.findViewById(R.id.launcherImage).performClick();
        idle();
        // The initializer is read back from RecordManager; cleanUp sets it to null there after
        // each test.
        return RecordManager.getInstance().getBubbleInitializer();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; x and y become the
        // event's coordinates on the view receiving it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(BubbleFabLayout fab, float x, float y) {
        View realFab = fab.findViewById(R.id.real_fab);
        int half = fab.getResources().getDimensionPixelSize(R.dimen.fab_bubble_item_size) / 2;
        // The press starts at the fab's centre, which is its window position plus half the bubble
        // size. For example, with a size of 60 and a window x of 100, the press lands at x 130.
        float startX = fab.getViewParams().x + half;
        float startY = fab.getViewParams().y + half;
        touch(realFab, MotionEvent.ACTION_DOWN, startX, startY);
        // A single MOVE jumps straight to the target, and the UP at the same point ends the drag
        // there.
        touch(realFab, MotionEvent.ACTION_MOVE, x, y);
        touch(realFab, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void tap(BubbleFabLayout fab) {
        View realFab = fab.findViewById(R.id.real_fab);
        // Down and up at one point with no move between them, so the gesture is a tap rather than
        // a drag.
        touch(realFab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(realFab, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    @Test
    public void theBubbleButtonAddsTheBubbleAndRemovesItAgain() {
        BubbleInitializer bubble = turnOn();
        // The trash, the underlay, the arc menu and the fab.
        assertEquals(4, windows().size());
        assertTrue(BubbleSettingsManager.isBubbleOn());
        assertFalse(bubble.isArcOpened());

        // A second click on the same image turns the bubble off. Every bubble window goes, the
        // setting flips back, and exactly one service connection is unbound.
        mHome.findViewById(R.id.launcherImage).performClick();
        assertEquals(0, windows().size());
        assertFalse(BubbleSettingsManager.isBubbleOn());
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutTheOverlayPermissionTheDialogShows() {
        // With the permission reported as denied, the click must leave the most recent dialog
        // showing and add no bubble window.
        ShadowSettings.setCanDrawOverlays(false);
        mHome.findViewById(R.id.launcherImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, windows().size());
    }

    @Test
    public void theMenuStartsAndStopsTheVoiceRecorderAndOpensHome() {
        // Grants the audio and storage permissions before any recording is attempted.
        shadowOf(mApp).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        BubbleInitializer bubble = turnOn();
        // Index 2 is the arc menu, in the add order trash, underlay, arc, fab.
        View arc = windows().get(2);
        tap(bubble.getFabBubbleLayout());
        assertTrue(bubble.isArcOpened());
        assertEquals(View.VISIBLE, arc.findViewById(R.id.menu_layout).getVisibility());

        arc.findViewById(R.id.bubbleVoiceButton).performClick();
        idle();
        // State 1 is the voice recorder, the same index FileUtil uses for the Voice folder. The
        // click also closes the arc, so the fab is tapped again before the next button.
        assertEquals(1, RecordManager.getInstance().getRecordState());
        assertFalse(bubble.isArcOpened());
        tap(bubble.getFabBubbleLayout());
        arc.findViewById(R.id.bubbleVoiceButton).performClick();
        idle();
        // -1 is the state with nothing recording, reached by a second click on the same voice
        // button.
        assertEquals(-1, RecordManager.getInstance().getRecordState());

        tap(bubble.getFabBubbleLayout());
        arc.findViewById(R.id.bubbleHomeButton).performClick();
        // The home button starts MainActivity through the application. With nothing recording, the
        // extra carries -1, while the default 0 given to getIntExtra would show if the extra were
        // missing.
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(-1, home.getIntExtra(MainActivity.EXTRA_RECORD_STATE, 0));
    }

    @Test
    public void aDragToTheRightSticksThereAndFansTheMenuLeftUntilARotation() {
        BubbleInitializer bubble = turnOn();
        BubbleFabLayout fab = bubble.getFabBubbleLayout();
        View arc = windows().get(2);
        int width = DisplaySettingsManager.getDisplayWidth();
        int height = DisplaySettingsManager.getDisplayHeight();
        int fabSize = mApp.getResources().getDimensionPixelSize(R.dimen.fab_bubble_item_size);
        int axis = mApp.getResources().getDimensionPixelSize(R.dimen.arc_center_left_axis);

        // Dropped 20 pixels from the right edge at mid-height, the fab ends flush with the right
        // edge at x = width - fabSize. For example, with a width of 1080 and a fab of 168, x is
        // 912.
        drag(fab, width - 20, height / 2f);
        assertEquals(width - fabSize, fab.getViewParams().x);
        // The arc's invisible anchor moves to END|CENTER_VERTICAL, so the menu is centred on the
        // right side.
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams)
                arc.findViewById(R.id.arc_invisible_fab).getLayoutParams()).gravity);
        // The screen item's angle of 90 points away from the right edge.
        View arcLayout = arc.findViewById(R.id.arc_layout);
        // Measuring and laying out by hand gives the children positions that the asserts can read.
        arcLayout.measure(0, 0);
        arcLayout.layout(0, 0, arcLayout.getMeasuredWidth(), arcLayout.getMeasuredHeight());
        View screenItem = arc.findViewById(R.id.bubbleScreenButton);
        // The screen item's centre lies axis pixels in from the right edge: with a layout 400 wide
        // and an axis of 100, its centre x must be 300.
        assertEquals(arcLayout.getWidth() - axis, (screenItem.getLeft() + screenItem.getRight()) / 2);
        assertEquals(arcLayout.getHeight() / 2, (screenItem.getTop() + screenItem.getBottom()) / 2);

        Configuration landscape = new Configuration(mApp.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration sent to the service moves the fab back to x = 0. It is centred
        // on the shorter display side: for 1080 by 1920 and a fab of 168, y = 540 - 84 = 456.
        mService.onConfigurationChanged(landscape);
        assertEquals(0, fab.getViewParams().x);
        assertEquals(Math.min(width, height) / 2 - fabSize / 2, fab.getViewParams().y);
    }

    @Test
    public void aDropOnTheTrashRemovesTheBubble() {
        BubbleInitializer bubble = turnOn();
        int trash = mApp.getResources().getDimensionPixelSize(R.dimen.bubble_trash_size);
        // The drop aims at the bottom middle, half a trash size above the bottom edge. The drop
        // must remove every bubble window and turn the setting off.
        drag(bubble.getFabBubbleLayout(), DisplaySettingsManager.getDisplayWidth() / 2f,
                DisplaySettingsManager.getDisplayHeight() - trash / 2f);
        assertEquals(0, windows().size());
        assertFalse(BubbleSettingsManager.isBubbleOn());
    }
}
