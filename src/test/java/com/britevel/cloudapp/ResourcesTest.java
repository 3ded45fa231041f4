/*
 * Inflates the main layout without an activity and checks that each of the four container ids is
 * present and is a FrameLayout.
 */
package com.britevel.cloudapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void activityMainHoldsTheFourContainers() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null);
        for (int id : new int[] {R.id.frameLayout, R.id.flvirtualInputSuite, R.id.flvirtualGamepad, R.id.flvirtualkeyboard}) {
            assertNotNull(root.findViewById(id));
            // Compares the exact class, so a FrameLayout subclass would fail.
            assertEquals(FrameLayout.class, root.findViewById(id).getClass());
        }
    }
}
