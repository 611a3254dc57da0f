/*
 * Robolectric tests of the home screen. MainActivity is started with the package's launch intent.
 * The four recorder tiles are checked for their titles and for which one shows a settings entry.
 * Clicks on the settings image are counted to see when an interstitial ad holds the settings
 * screen back, and a paid flag in preferences must stop that.
 */
package com.lorvevik.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvevik.functions.home.DisplaySettingsManager;
import com.lorvevik.functions.home.main.MainActivity;
import com.lorvevik.functions.settings.global.GlobalSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity receives the same intent the launcher would send.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        return controller.setup().get();
    }

    @Test
    public void launcherShowsFourTilesAndStoresTheDisplaySize() {
        MainActivity activity = launch();
        // Lets posted work finish before the tiles and the stored display size are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] tiles = {R.id.callRecordFragment, R.id.voiceRecordFragment, R.id.screenRecordFragment,
                R.id.videoRecordFragment};
        String[] titles = {"Call recorder", "Voice recorder", "Screen recorder", "Camera recorder"};
        for (int i = 0; i < tiles.length; i++) {
            View tile = activity.findViewById(tiles[i]);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.recordTitleText)).getText().toString());
        }
        // Only the screen tile shows a settings entry; the voice tile's is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screenRecordFragment)
                .findViewById(R.id.recordSettingsText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.voiceRecordFragment)
                .findViewById(R.id.recordSettingsText).getVisibility());
        // A positive width shows that launching stored the display size.
        assertTrue(DisplaySettingsManager.getDisplayWidth() > 0);
    }

    @Test
    public void everyThirdActionShowsAnInterstitialAndOpensTheScreenWhenItCloses() {
        MainActivity activity = launch();
        View settings = activity.findViewById(R.id.appSettingsImage);
        settings.performClick();
        assertEquals(GlobalSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.performClick();
        // The second start is taken off the queue, so the next check sees only what the third
        // click starts.
        shadowOf(activity).getNextStartedActivity();
        // The third click is held back while the ad shows; nothing starts until the looper runs
        // and the ad closes, and then the settings activity starts.
        settings.performClick();
        // The ad is showing: the settings open only once it has closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlobalSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidUserSeesNoInterstitial() {
        // Writing is_paid before launch marks the user as paid; commit stores it synchronously, so
        // the value is in place before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lorvevik.functions.purchase_prefs",
                Context.MODE_PRIVATE).edit().putBoolean("is_paid", true).commit();
        MainActivity activity = launch();
        View settings = activity.findViewById(R.id.appSettingsImage);
        // Three clicks in a row each start the settings at once, so the third click brings no ad.
        for (int i = 0; i < 3; i++) {
            settings.performClick();
            assertEquals(GlobalSettingsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
