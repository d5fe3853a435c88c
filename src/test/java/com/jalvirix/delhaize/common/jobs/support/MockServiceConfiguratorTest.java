package com.jalvirix.delhaize.common.jobs.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.mockservice.utils.ShakeDetector;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mock-service configurator. This build is a release build (mock_service_configurator_module false), so no
 * screen listens for shakes and the model behind the configurator does not exist; the shake rule it would use is checked
 * on its own.
 */
public class MockServiceConfiguratorTest extends SupportTest {

    private static SensorEvent reading(float x, float y, float z) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z})
                .setTimestamp(1).build();
    }

    @Test
    public void releaseBuildIgnoresShakes() {
        HomeActivity home = startAtHome();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(reading(40f, 0f, 9.8f));
        idle();

        assertEquals(0, shadowOf(sensors).getListeners().size());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(BaseDelhaizeApplication.getInstance().getModel(MockServiceModel.class));
    }

    @Test
    public void onlyAStrongJoltCountsAsAShakeAndOneJoltCountsOnce() {
        List<Integer> shakes = new ArrayList<>();
        ShakeDetector detector = new ShakeDetector();
        detector.setOnShakeListener(shakes::add);

        detector.onSensorChanged(reading(0f, 0f, SensorManager.GRAVITY_EARTH));       // lying still: 1 g
        detector.onSensorChanged(reading(20f, 10f, 9.8f));                             // a brisk move: about 2.5 g
        detector.onSensorChanged(reading(30f, 0f, 9.8f));                              // a shake: about 3.2 g
        detector.onSensorChanged(reading(-30f, 0f, 9.8f));                             // the same shake swinging back
        assertEquals(List.of(1), shakes);
    }
}
