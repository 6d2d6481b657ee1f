/*
 * Drives the app under Robolectric from its launcher activity, through the options screen and into
 * the game. openOptions builds the options screen, and startGame clicks its start button, builds
 * the started game activity and fires the surface callbacks by hand. drawFrame renders one frame
 * into a bitmap, and sprite reads the drawn bounds back out of it. An ad shown counts as one log
 * entry under the InterstitialAd or UnityMonetization tag, so most tests compare counts taken
 * before and after an action. Each game controller is kept so the After hook can pause it.
 */
package us.QuareRio.FreeGame.LaserPointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the jobs of shared/JOBS.md from the launcher activity, on the ad stand-ins in stubs/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LaserPointerTest {

    /**
     * The application context under Robolectric; prefs is the file named after the package, where
     * the tests seed and read "fir", "size", "speed" and "color".
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Filled by startGame, so every game started in a test is paused in stopLoops.
     */
    private final List<ActivityController<TheGameActivity>> games = new ArrayList<>();

    @After
    public void stopLoops() {
        for (final ActivityController<TheGameActivity> game : games) {
            // Pausing stops the refresh loop, since loopRefreshesTheGameOnlyWhileResumed shows
            // refreshes happen only while resumed.
            game.pause();
        }
    }

    @Test
    public void optionsOpenAtDefaultsAndOnlyLaterOpeningsAskForAnAd() throws Exception {
        final Options options = openOptions();
        assertEquals(2, ((SeekBar) options.findViewById(R.id.hgrs)).getProgress());
        assertEquals(2, ((SeekBar) options.findViewById(R.id.nhtd)).getProgress());
        assertEquals(Color.BLACK, background(options, R.id.rsdg));
        assertEquals(Color.TRANSPARENT, background(options, R.id.vc));
        // The first opening stores false under "fir", so later openings are not treated as first.
        assertFalse(prefs.getBoolean("fir", true));
        // The first opening asks only through the replayed colour click; later ones ask once more.
        assertEquals(1, adsShown());
        openOptions();
        // The second opening adds two entries, one from the replayed click and one extra, giving 1
        // + 2 = 3.
        assertEquals(3, adsShown());
    }

    @Test
    public void optionsRestoreSavedValuesWithoutRewritingThem() throws Exception {
        // commit writes synchronously, so the seeded values are in place before the activity reads
        // them; "fir" false skips the first-run defaults.
        prefs.edit().putBoolean("fir", false).putInt("size", 4).putInt("speed", 1).putInt("color", 3).commit();
        final Options options = openOptions();
        assertEquals(4, ((SeekBar) options.findViewById(R.id.hgrs)).getProgress());
        assertEquals(1, ((SeekBar) options.findViewById(R.id.nhtd)).getProgress());
        // Saved colour 3 highlights the awwa swatch, and the default rsdg swatch goes back to
        // transparent.
        assertEquals(Color.BLACK, background(options, R.id.awwa));
        assertEquals(Color.TRANSPARENT, background(options, R.id.rsdg));
        // The values are unchanged after opening, so restoring them writes nothing back over them.
        assertEquals(4, prefs.getInt("size", 0));
        assertEquals(1, prefs.getInt("speed", 0));
    }

    @Test
    public void sizeBarAsksForAnAdAndSetsHowBigTheGameDrawsTheSprite() throws Exception {
        final Options options = openOptions();
        final int before = adsShown();
        ((SeekBar) options.findViewById(R.id.hgrs)).setProgress(5);
        assertEquals(before + 1, adsShown());
        assertEquals(5, prefs.getInt("size", 0));
        final Rect sprite = sprite(drawFrame(startGame(options)));
        // The sprite side is 320 / (7 - size): size 5 gives 160 px.
        assertEquals(320 / (7 - 5), sprite.width());
        assertEquals(320 / (7 - 5), sprite.height());
    }

    @Test
    public void speedBarSetsHowFarTheSpriteMovesEachFrameAndEachStepAsksForAnAd() throws Exception {
        final Options options = openOptions();
        final SeekBar speed = options.findViewById(R.id.nhtd);
        final int before = adsShown();
        // Each setProgress changes the value and so asks for one ad, two in all.
        speed.setProgress(4);
        speed.setProgress(5);
        assertEquals(before + 2, adsShown());
        assertEquals(5, prefs.getInt("speed", 0));
        final TheGameActivity activity = startGame(options);
        Rect last = sprite(drawFrame(activity));
        boolean moved = false;
        for (int frame = 0; frame < 5; frame++) {
            final Rect next = sprite(drawFrame(activity));
            for (final int step : new int[] {next.left - last.left, next.top - last.top}) {
                // Per axis the step is 0 once that axis has arrived, else 2 * speed + 4: speed 5
                // gives 14 px, and the default 2 gives 8.
                assertTrue("moved " + step, step == 0 || Math.abs(step) == 2 * 5 + 4);
                moved |= step != 0;
            }
            last = next;
        }
        // At least one axis must have moved in the five frames.
        assertTrue(moved);
    }

    @Test
    public void swatchSavesTheColourHighlightsItAndTheGameDrawsIt() throws Exception {
        final Options options = openOptions();
        final int before = adsShown();
        options.findViewById(R.id.vc).performClick();
        // The vc swatch saves colour index 4.
        assertEquals(4, prefs.getInt("color", 0));
        assertEquals(Color.BLACK, background(options, R.id.vc));
        for (final int other : new int[] {R.id.rsdg, R.id.rgrg, R.id.awwa}) {
            assertEquals(Color.TRANSPARENT, background(options, other));
        }
        assertEquals(before + 1, adsShown());
        final Bitmap frame = drawFrame(startGame(options));
        final Rect sprite = sprite(frame);
        // The centre pixel must be exactly this opaque ARGB value.
        assertEquals(0xFFFB8C00, frame.getPixel(sprite.centerX(), sprite.centerY()));
    }

    @Test
    public void startOpensTheGameFullScreenWithNoTitleAndScoreZero() throws Exception {
        final TheGameActivity activity = startGame(openOptions());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is tested as a bit in the window's flag mask.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("0", score(activity));
    }

    @Test
    public void loopRefreshesTheGameOnlyWhileResumed() throws Exception {
        final TheGameActivity activity = startGame(openOptions());
        final ActivityController<TheGameActivity> game = games.get(0);
        assertTrue(refreshedWithin(activity, 100));
        game.pause();
        Thread.sleep(100);
        assertFalse(refreshedWithin(activity, 100));
        game.resume();
        assertTrue(refreshedWithin(activity, 100));
    }

    @Test
    public void spriteStopsOnArrivalWithinSpeedOfItsTarget() throws Exception {
        // The sprite position fields are static, so they are set directly and are shared with any
        // other test in the same process.
        final TheGameActivity activity = startGame(openOptions());
        // Default speed 2 moves 8 px a frame.
        ReflectionHelpers.setStaticField(TheGameView.class, "currentX", 100);
        ReflectionHelpers.setStaticField(TheGameView.class, "destinationX", 108);
        ReflectionHelpers.setStaticField(TheGameView.class, "currentY", 100);
        ReflectionHelpers.setStaticField(TheGameView.class, "destinationY", 109);
        // The first frame leaves x at 100 and moves y from 100 to 108; the second shows y does not
        // move again with 1 px left.
        drawFrame(activity);
        final Rect sprite = sprite(drawFrame(activity));
        // 8 px from its target the sprite has arrived and stays; 9 px short it moves on by 8.
        assertEquals(100, sprite.left);
        assertEquals(108, sprite.top);
    }

    @Test
    public void tapOnTheSpriteScoresAndEveryThirtiethTapAsksForAnAd() throws Exception {
        final TheGameActivity activity = startGame(openOptions());
        final int before = adsShown();
        Rect sprite = sprite(drawFrame(activity));
        tap(activity, sprite.centerX(), sprite.centerY());
        assertEquals("1", score(activity));
        sprite = sprite(drawFrame(activity));
        // Taps at the view edge opposite the sprite's centre, so it misses: a centre below 160 is
        // tapped at x 319, otherwise at x 0.
        final float away = sprite.centerX() < 160 ? 319 : 0;
        // Taps 2 to 29 are 28 misses; the ad comes on the thirtieth tap, so hits and misses are
        // counted alike.
        for (int taps = 2; taps < 30; taps++) {
            tap(activity, away, sprite.centerY());
        }
        assertEquals("1", score(activity));
        assertEquals(before, adsShown());
        tap(activity, away, sprite.centerY());
        assertEquals(before + 1, adsShown());
    }

    @Test
    public void backShowsALoadedAdAndFinishesWhenItClosesElseFinishesAtOnce() throws Exception {
        // Runs twice, first with the interstitial loaded and then unloaded, each time checking a
        // fresh options screen and the game started from it.
        for (final boolean loaded : new boolean[] {true, false}) {
            final Options options = openOptions();
            for (final Activity screen : new Activity[] {options, startGame(options)}) {
                if (!loaded) {
                    // Unloading logs one show itself, so before is read only after it.
                    unloadInterstitial(screen);
                }
                final int before = adsShown();
                screen.onBackPressed();
                assertEquals(loaded ? before + 1 : before, adsShown());
                // Finishing happens in both cases, because show calls onAdClosed at once, so a
                // listener that finishes runs before this check.
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void askingForAnAdFallsBackToTheUnityVideoWhenNoInterstitialIsLoaded() throws Exception {
        final Options options = openOptions();
        // The opening's ad came through the interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        unloadInterstitial(options);
        options.findViewById(R.id.rgrg).performClick();
        // The second entry is the show done by unloadInterstitial; the click adds none here and
        // goes to the Unity placement instead.
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(1, ShadowLog.getLogsForTag("UnityMonetization").size());
    }

    private Options openOptions() throws Exception {
        // The launcher class comes from the manifest; the cast to Options throws if the launcher
        // is another activity.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume.
        return (Options) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private TheGameActivity startGame(final Options options) {
        // Robolectric only records the started intent, and getNextStartedActivity hands it over to
        // build the game.
        options.findViewById(R.id.grrrrr).performClick();
        final ActivityController<TheGameActivity> game =
                Robolectric.buildActivity(TheGameActivity.class, shadowOf(options).getNextStartedActivity()).setup();
        games.add(game);
        final TheGameView view = game.get().findViewById(R.id.laser);
        // Robolectric makes no real surface, so each registered callback is told of creation by
        // hand.
        for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return game.get();
    }

    private static int adsShown() {
        // Each show logs one entry under its own tag, so the sum counts ads from both networks.
        return ShadowLog.getLogsForTag("InterstitialAd").size() + ShadowLog.getLogsForTag("UnityMonetization").size();
    }

    /** Leaves the screen's interstitial shown and not reloaded, as when none could be loaded. */
    private static void unloadInterstitial(final Activity activity) {
        // Reads the private field by its name, so renaming that field breaks this helper.
        final InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        // The empty listener replaces the app's, so this show runs none of the app's close
        // handling and leaves the ad unloaded.
        ad.setAdListener(new AdListener() {
        });
        ad.show();
    }

    /**
     * Draws one frame of the game as the host would; drawing it moves the sprite on. The frame is
     * twice the view's size, as the position kept from an earlier test may leave the sprite past
     * the edge.
     */
    private static Bitmap drawFrame(final TheGameActivity activity) {
        final TheGameView view = activity.findViewById(R.id.laser);
        // A new ARGB_8888 bitmap starts fully transparent, so only drawn pixels have nonzero
        // alpha.
        final Bitmap frame = Bitmap.createBitmap(2 * view.getWidth(), 2 * view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** Where the sprite stands in a frame: the bounds of what was drawn. */
    private static Rect sprite(final Bitmap frame) {
        final int width = frame.getWidth();
        final int[] pixels = new int[width * frame.getHeight()];
        // Pixels come out row by row with a stride of width.
        frame.getPixels(pixels, 0, width, 0, 0, width, frame.getHeight());
        final Rect sprite = new Rect();
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) != 0) {
                // Index i maps to x = i % width and y = i / width: in a 640-wide frame, i 1285 is
                // x 5, y 2. The Rect stays empty if nothing was drawn.
                sprite.union(i % width, i / width, i % width + 1, i / width + 1);
            }
        }
        return sprite;
    }

    private static void tap(final TheGameActivity activity, final float x, final float y) {
        // Sends a single ACTION_DOWN at time 0 with no later ACTION_UP.
        activity.findViewById(R.id.laser).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String score(final TheGameActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
    }

    private static int background(final Activity activity, final int id) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static boolean refreshedWithin(final TheGameActivity activity, final long millis) throws InterruptedException {
        final TheGameView view = activity.findViewById(R.id.laser);
        // Runs pending main-thread work first, so invalidations from before the window are cleared
        // and not counted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).clearWasInvalidated();
        // The real sleep gives the loop thread time to post work, and idleFor then advances the
        // main looper's clock to run it.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(view).wasInvalidated();
    }
}
