/*
 * Listens to the accelerometer and reports a shake when any single axis reading exceeds 18 in
 * magnitude. Shakes are reported at most once per SHAKE_INTERVAL milliseconds. The constructor
 * registers the listener at once, so the owner is left to call unregisterSensor. lastShakeTime
 * starts at 0, so the first strong reading fires as long as a listener is set.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener{
    /**
     * Compared with each axis separately, in the sensor's units of m/s², against readings that
     * include gravity.
     */
    private final static int SHAKE_LIMIT = 18;
    public static final long SHAKE_INTERVAL = 1000;
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private long lastShakeTime;
    private ShakeListener listener;
    public ShakeDetector(Context context,ShakeListener listener){
        this.context = context;
        this.listener= listener;
        init();
        registerSensor();
    }

    private void init() {

    }

    public void registerSensor(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager!=null){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // With no sensor manager or no accelerometer, nothing is registered and onShake never
        // fires.
        if(sensor!=null){
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Detaches this listener from every sensor it was registered with.
     */
    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        int sensorType = sensor.getType();
        float[] values = event.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(values[0]) > SHAKE_LIMIT || Math.abs(values[1]) > SHAKE_LIMIT || Math.abs(values[2]) > SHAKE_LIMIT)) {

                long now = System.currentTimeMillis();
                // Example: strong readings at 5000 and 5600 ms report one shake, because 600 is
                // below 1000; a reading at 6000 reports the next one.
                if ((now - lastShakeTime) >= SHAKE_INTERVAL) {
                    lastShakeTime = now;
                    if(listener!=null){
                        listener.onShake();
                    }
                }
            }
        }
    }

    public static interface ShakeListener{

        public abstract void onShake();
    }
}
