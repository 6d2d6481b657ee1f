/*
 * Settings screen for the laser game. Two seek bars store size and speed levels from 0 to 5, and
 * four image tiles store a colour choice from 1 to 4, all in the package-named SharedPreferences
 * that TheGameView reads when it is built. A start image launches TheGameActivity. Interstitial
 * and Unity video ads are set up in onCreate and shown through ads(), which every setting change,
 * tile tap and non-first launch calls, but nothing is shown until the clock passes
 * TheGameActivity.AAA.
 */
package us.QuareRio.FreeGame.LaserPointer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class Options extends Activity{

    private SeekBar size;
    private SeekBar speed;
    private SharedPreferences prefs;
    private ImageView start;
    /**
     * Held so the start button's anonymous listener can build its Intent; inside the listener,
     * this would be the listener, not the activity.
     */
    private Context c=this;
    private ImageView c1;
    private ImageView c2;
    private ImageView c3;
    private ImageView c4;

    private InterstitialAd mInterstitialAd;


    /**
     * Only forwards to ads(), so the tile taps and non-first launches follow the same time and
     * readiness checks as the seek bars.
     */
    private void tryAsk(){
        ads();
    }

    /**
     * Tries AdMob first and uses the Unity "video" placement only when no interstitial is loaded;
     * before the AAA time, or when neither is ready, it does nothing.
     */
    private void ads(){
        if (System.currentTimeMillis()> TheGameActivity.AAA){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if(UnityMonetization.isReady("video")){
                final PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                // The type is checked before the cast, so a placement of another content type is
                // skipped rather than cast.
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                    showAdPlacementContent.show(Options.this,null);
                }
            }
        }
    }

    /**
     * When an interstitial is loaded, back shows it and the activity finishes only once it closes.
     * This listener replaces the reload listener set in onCreate. With no ad loaded, back behaves
     * normally.
     */
    @Override
    public void onBackPressed(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Options.this.finish();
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

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(Options.this, TheGameActivity.admobApp);
        // Set up the interstitial ad and reload it whenever it is closed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(TheGameActivity.admobAds);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads the next interstitial as soon as one closes, so later calls to ads() can find one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        UnityMonetization.initialize(Options.this,TheGameActivity.unity, null, false);
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, TheGameActivity.flurry);

        setContentView(R.layout.options);

        // Same file name and mode as TheGameView uses, so the values written here are what the
        // game screen reads.
        prefs=getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // The "fir" flag defaults to true, so the first launch only clears it and skips the ad
        // attempt; every later launch calls tryAsk.
        if(prefs.getBoolean("fir", true)){
            prefs.edit().putBoolean("fir", false).commit();
        }else{
            tryAsk();
        }

        size=findViewById(R.id.hgrs);
        speed=findViewById(R.id.nhtd);

        // Both bars run from 0 to 5, and TheGameView maps these levels to pixel sizes and steps.
        size.setMax(5);
        speed.setMax(5);

        // Progress is restored before the listeners are attached, so restoring neither rewrites
        // the value nor triggers an ad.
        size.setProgress(prefs.getInt("size", 2));
        speed.setProgress(prefs.getInt("speed", 2));

        size.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Saved with commit on every progress change, not only when the touch stops, and
                // ads() runs on each change as well, so one drag can trigger many ad attempts.
                prefs.edit().putInt("size", progress).commit();
                ads();
            }
        });

        speed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                prefs.edit().putInt("speed", progress).commit();
                ads();
            }
        });


        start=findViewById(R.id.grrrrr);

        start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                startActivity(new Intent(c, TheGameActivity.class));
            }
        });

        c1=findViewById(R.id.rsdg);
        c2=findViewById(R.id.rgrg);
        c3=findViewById(R.id.awwa);
        c4=findViewById(R.id.vc);

        // Each tile stores its number as "color", draws itself with a black background and clears
        // the other three, which leaves exactly one tile highlighted.
        c1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                prefs.edit().putInt("color", 1).commit();
                c1.setBackgroundColor(Color.BLACK);
                c2.setBackgroundColor(Color.TRANSPARENT);
                c3.setBackgroundColor(Color.TRANSPARENT);
                c4.setBackgroundColor(Color.TRANSPARENT);
                tryAsk();
            }
        });


        c2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                prefs.edit().putInt("color", 2).commit();
                c2.setBackgroundColor(Color.BLACK);
                c1.setBackgroundColor(Color.TRANSPARENT);
                c3.setBackgroundColor(Color.TRANSPARENT);
                c4.setBackgroundColor(Color.TRANSPARENT);
                tryAsk();
            }
        });

        c3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                prefs.edit().putInt("color", 3).commit();
                c3.setBackgroundColor(Color.BLACK);
                c2.setBackgroundColor(Color.TRANSPARENT);
                c1.setBackgroundColor(Color.TRANSPARENT);
                tryAsk();
                c4.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        c4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                prefs.edit().putInt("color", 4).commit();
                c4.setBackgroundColor(Color.BLACK);
                c2.setBackgroundColor(Color.TRANSPARENT);
                c3.setBackgroundColor(Color.TRANSPARENT);
                tryAsk();
                c1.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        if(prefs.getInt("color", 1)==1){
            c1.performClick();
        }

        if(prefs.getInt("color", 1)==2){
            c2.performClick();
        }

        if(prefs.getInt("color", 1)==3){
            c3.performClick();
        }

        if(prefs.getInt("color", 1)==4){
            c4.performClick();
        }
    }
}
