/*
 * Draws one square sprite that glides toward random targets and jumps elsewhere when tapped. The
 * constructor reads size, speed and colour from the preferences Options writes, scales the chosen
 * drawable to a square and picks the first target. Each refresh invalidates the view, and onDraw
 * paints the sprite, then moves it one step per axis toward its target. clicked hit-tests a tap,
 * relocates the sprite and reports the count to TheGameActivity.setText. Position, target, bounds
 * and bitmap are static, so every instance shares them.
 */
package us.QuareRio.FreeGame.LaserPointer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class TheGameView extends SurfaceView implements SurfaceHolder.Callback{

    private static Bitmap ghostBitmap;

    private static int destinationX;
    private static int currentX;
    private static int maxX;
    private int speed = 10;
    private static int screenWidth;
    private static int screenHeight;
    private static int destinationY;
    private static int currentY;
    private static int maxY;
    private static Context c;

    private SurfaceHolder holder;

    /**
     * Divisor of the screen width that gives the sprite side, so a larger value means a smaller
     * sprite.
     */
    private int sizeInverted = 5;
    private int clickedTimes = 0;
    private Random r=new Random();

    private SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    public TheGameView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        c = context;

        prefs=context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Size levels 0 to 5 become divisors 7 to 2. With the default 2 the divisor is 5, so on a
        // screen 1080 px wide the sprite is 216 px square.
        sizeInverted = 7-prefs.getInt("size", 2);
        // Speed levels 0 to 5 become steps of 4 to 14 px per frame; the default 2 gives 8 px.
        speed=prefs.getInt("speed", 2)*2+4;

        holder = this.getHolder();
        holder.addCallback(this);
        // Deprecated setting, hence the SuppressWarnings on the constructor.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // gets the screen size
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Tiles 1 to 3 pick their own drawables, and any other stored value, including 4, falls
        // through to the last one.
        int shape =prefs.getInt("color", 1);
        if(shape==1) {
            ghostBitmap = this.getResizedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.qeee),
                    screenWidth / sizeInverted, screenWidth / sizeInverted);
        }else if(shape==2) {
            ghostBitmap = this.getResizedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.qggge),
                    screenWidth / sizeInverted, screenWidth / sizeInverted);
        }else if(shape==3) {
            ghostBitmap = this.getResizedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.qthbhtb),
                    screenWidth / sizeInverted, screenWidth / sizeInverted);
        }else{
            ghostBitmap = this.getResizedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.qgr),
                    screenWidth / sizeInverted, screenWidth / sizeInverted);
        }

        // The largest top-left position that keeps the whole sprite on screen. Random.nextInt
        // needs these to be positive.
        maxX= screenWidth - ghostBitmap.getWidth();
        maxY= screenHeight - ghostBitmap.getHeight();

        // this gets a new random destination
        setRandomDestinationX();
        setRandomDestinationY();
    }

    // gets a new random x destination
    private void setRandomDestinationX() {
        // Picks a value from 0 up to but not including maxX, so the sprite's right edge stays
        // within the screen.
        destinationX= r.nextInt(maxX);
    }

    // gets a new random y destination
    private void setRandomDestinationY() {
        destinationY=r.nextInt(maxY);
    }

    // called constantly to draw the screen
    protected void onDraw(final Canvas canvas) {

        // Drawing happens before the move, so each frame shows the position from the end of the
        // previous frame.
        if(canvas != null && ghostBitmap!=null) {
            // draws the ghost
            canvas.drawBitmap(ghostBitmap, currentX,currentY, null);

            // Stops within one step of the target rather than exactly on it. With speed 8,
            // currentX 0 and destinationX 20, x goes 0, 8, 16; at 16 neither 16<12 nor 16>28
            // holds, so a new target is picked.
            if(currentX<destinationX-speed){
                currentX+=speed;
            }else if(currentX>destinationX+speed ){
                currentX-=speed;
            }else{
                setRandomDestinationX();
            }

            // The Y axis picks its own new target, independently of X, so the path changes
            // direction per axis.
            if(currentY<destinationY-speed){
                currentY+=speed;
            }else if(currentY>destinationY+speed ){
                currentY-=speed;
            }else{
                setRandomDestinationY();
            }
        }
    }

    // resize a bitmap
    public Bitmap getResizedBitmap(final Bitmap bm, final int newWidth, final int newHeight) {
        // Scales each axis separately. For example, a 512 px source resized to 216 px uses a
        // factor of 216/512 = 0.421875. A null source gives null.
        if (bm != null){
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            final float scaleWidth = ((float) newWidth) / width;
            final float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            final Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        }else{
            return null;
        }
    }

    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    /**
     * SurfaceView skips onDraw by default; clearing that flag makes invalidate from refresh lead
     * to onDraw calls.
     */
    public void surfaceCreated(final SurfaceHolder holder) {
        try{
            // enables the drawing of the view
            setWillNotDraw(false);
        }catch(Exception e){
        }
    }

    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    // called to refresh the view
    public void refresh(){
        // Only schedules a redraw; onDraw runs later on the UI thread and performs the move.
        invalidate();
    }

    // called when clicked
    public void clicked(final float x,final float y){
        // clicked over the ghost
        if(x>=currentX && x<currentX+screenWidth/sizeInverted){
            if(y>=currentY && y<currentY+screenWidth/sizeInverted){

                // A hit moves the sprite straight to a random spot, but the old target stays, so
                // the sprite then heads back toward it.
                currentX=r.nextInt(maxX);
                currentY=r.nextInt(maxY);

                // An instance field, so a new game view starts counting at 0 even though the
                // position fields carry over.
                clickedTimes++;

                TheGameActivity.setText(clickedTimes);
            }
        }
    }
}
