// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain view with the markers; taps and long presses reach BaiduMap's listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.initialize(context);
        setClickable(true);
        setLongClickable(true);
        setBackgroundColor(0xFFEDE9E0);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle hooks do nothing in this stub, whereas the SDK's MapView pauses, resumes and
     * frees its map rendering in them.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Degrees per pixel at the current zoom (256-pixel tiles, no projection). */
    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
    }

    /** Position of a pixel of this view; the centre is the map status target. */
    public LatLng fromScreenLocation(float x, float y) {
        LatLng target = map.getMapStatus().target;
        double d = degreesPerPixel();
        return new LatLng(target.latitude - (y - getHeight() / 2f) * d, target.longitude + (x - getWidth() / 2f) * d);
    }

    private float[] toScreenLocation(double latitude, double longitude) {
        LatLng target = map.getMapStatus().target;
        double d = degreesPerPixel();
        return new float[]{(float) (getWidth() / 2f + (longitude - target.longitude) / d),
                (float) (getHeight() / 2f - (latitude - target.latitude) / d)};
    }

    private LatLng touched() {
        return Float.isNaN(touchX) ? map.getMapStatus().target : fromScreenLocation(touchX, touchY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        map.longClick(touched());
        return true;
    }

    @Override
    public boolean performClick() {
        map.click(touched());
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLocationData me = map.getShownLocation();
        if (me != null) {
            float[] p = toScreenLocation(me.latitude, me.longitude);
            paint.setColor(Color.rgb(33, 150, 243));
            canvas.drawCircle(p[0], p[1], 10, paint);
        }
        // Each marker is drawn as a fixed red dot and the icon set on its MarkerOptions is
        // ignored, unlike the SDK, which draws the marker's icon.
        for (MarkerOptions marker : map.getMarkers()) {
            float[] p = toScreenLocation(marker.getPosition().latitude, marker.getPosition().longitude);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 14, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], 10, paint);
        }
    }
}
