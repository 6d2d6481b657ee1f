/*
 * Runs the game screen. A background thread asks the full-screen TheGameView to redraw every 10 ms
 * while the activity is resumed, and taps on the view go to its hit test. A static TextView shows
 * the hit count, which TheGameView pushes through setText. The same ad setup as Options runs here,
 * with an ad attempt on every 30th tap once the clock passes AAA. The SDK IDs and AAA are public
 * statics that Options reads too.
 */
package us.QuareRio.FreeGame.LaserPointer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class TheGameActivity extends Activity implements OnTouchListener {

    /**
     * Epoch-millisecond threshold: both activities' ads() show nothing while
     * System.currentTimeMillis() is at or below it.
     */
    public static final long AAA = 1551387600000L;
    /**
     * Static so the static setText can reach it from TheGameView. It is only set in onCreate, so
     * setText must not run before then.
     */
    private static TextView text;
    /**
     * Loop condition for the refresh thread: onResume sets it to true and onPause clears it.
     */
    private boolean running=false;
    // touch counter
    long clicks=1;

    // game view
    private TheGameView view;

    // thread
    private Thread t;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to the AdMob, Unity and Flurry initializers here and in Options.
     */
    public static final String admobApp="YOUR_ADMOB_APP_ID";
    public static final String admobAds="YOUR_ADMOB_AD_UNIT_ID";
    public static final String unity="YOUR_UNITY_GAME_ID";
    public static final String flurry="YOUR_FLURRY_API_KEY";

    private void ads(){
        if (System.currentTimeMillis()> AAA){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if(UnityMonetization.isReady("video")){
                final PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                    showAdPlacementContent.show(TheGameActivity.this,null);
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    TheGameActivity.this.finish();
                }
            });
            mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(TheGameActivity.this, admobApp);
        // Set up the interstitial ad and reload it whenever it is closed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobAds);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        UnityMonetization.initialize(TheGameActivity.this, unity, null, false);
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, flurry);


        setContentView(R.layout.thegame);


        view = findViewById(R.id.laser);
        view.setOnTouchListener(this);

        text = findViewById(R.id.textView1);

        // Starts the on-screen counter at 0, matching the view's clickedTimes.
        setText(0);

    }

    public static void setText(int j){
        text.setText(""+j);
    }

    @Override
    protected void onResume(){

        // onPause interrupts and nulls t, so each resume starts a fresh loop and the old one stops
        // at its next sleep.
        if(t==null){
            // Set before the thread starts, so the loop's first check sees true.
            running=true;

            t=new Thread(){
                public void run(){
                    // runs every 10 ms unless running is over
                    try{
                        while(running){
                            Thread.sleep(10);
                            // invalidate must run on the UI thread, so each tick posts the refresh
                            // there instead of calling it from this thread.
                            runOnUiThread(new Runnable(){
                                public void run(){
                                    // refreshes the view
                                    view.refresh();
                                }
                            });
                        }
                    }catch(InterruptedException e){


                    }
                }
            };
            t.start();
        }

        super.onResume();
    }

    @Override
    protected void onPause(){
        // Clearing the flag stops the loop at its next check, and interrupt wakes a pending sleep
        // with InterruptedException, which ends run() at once.
        running=false;
        t.interrupt();
        t=null;
        super.onPause();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only the initial touch of each gesture counts, so dragging or lifting a finger adds no
        // hits.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(view!=null){
                view.clicked(event.getX(),event.getY());
                // clicks starts at 1 and is incremented after the check, so the check passes on
                // the 30th, 60th, 90th tap and so on.
                if (clicks%30==0){
                    ads();
                }
                clicks++;
            }
        }

        // Not consuming the event lets the view's own touch handling run as well.
        return false;
    }
}
