package com.beltelio.supercalcfree;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: Master through create, start and resume. Prints what
 * its first screen shows, then stops. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Steps through the lifecycle by hand, leaving out the postCreate that setup() adds.
        Master master = Robolectric.buildActivity(Master.class).create().start().resume().visible().get();
        System.out.println("expression: " + ((TextView) master.findViewById(R.id.k)).getText());
        System.out.println("answer:     " + ((TextView) master.findViewById(R.id.e)).getText());
        System.out.println("status:     " + ((TextView) master.findViewById(R.id.t)).getText());
        System.out.println("angle:      " + ((TextView) master.findViewById(R.id.d)).getText());
    }
}
