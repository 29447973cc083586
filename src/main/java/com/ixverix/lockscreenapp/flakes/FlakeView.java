package com.ixverix.lockscreenapp.flakes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Falling snow over the lock screen: each flake is a white dot that moves down a little every
 * frame and comes back in at the top once it falls off the bottom.
 */
public class FlakeView extends View {

    /**
     * Position as a fraction of the view's width and height, so flakes can be added before the
     * view is laid out; speed is the part of the height fallen per frame.
     */
    private static class Flake {
        float x, y, speed;
    }

    private final ArrayList<Flake> flakes = new ArrayList<Flake>();

    private final Random random = new Random();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;

    public FlakeView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        // Three density-independent pixels; at density 2.0 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            flake.x = random.nextFloat();
            flake.y = random.nextFloat();
            // Between 0.002 and 0.006 of the height per frame, so crossing the view takes about
            // 167 to 500 frames.
            flake.speed = 0.002f + random.nextFloat() * 0.004f;
            flakes.add(flake);
        }
        // Restarts the frame loop, which onDraw stops once the list is empty.
        invalidate();
    }

    public void subtractFlakes(int quantity) {
        for (int i = 0; i < quantity && !flakes.isEmpty(); i++) {
            // Takes the most recently added flakes first; asking for more than there are just
            // empties the list.
            flakes.remove(flakes.size() - 1);
        }
    }

    public int getNumFlakes() {
        return flakes.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Flake flake : flakes) {
            flake.y += flake.speed;
            // A flake that falls off the bottom comes back at the top in a new column, keeping its
            // speed, so flakes do not stay in fixed lanes.
            if (flake.y > 1) {
                flake.y = 0;
                flake.x = random.nextFloat();
            }
            canvas.drawCircle(flake.x * getWidth(), flake.y * getHeight(), radius, paint);
        }
        // Asks for the next frame while any flake is falling.
        if (!flakes.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
