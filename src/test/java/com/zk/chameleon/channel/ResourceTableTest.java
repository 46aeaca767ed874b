/*
 * Checks under Robolectric that the app's resource table agrees with the generated R classes of
 * this package and of com.zk.xg.leidian: every field whose type and name resolve to an id at
 * runtime must hold that same id.
 */
package com.zk.chameleon.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    /** Every resource the table holds under a name R.java lists has the id R.java gives it. */
    @Test
    public void writtenResourcesKeepTheirRIds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int found = 0;
        for (Class<?> r : new Class<?>[]{R.class, com.zk.xg.leidian.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
                    // Names the table does not hold resolve to 0 and are skipped, so only written
                    // resources are compared.
                    if (id != 0) {
                        field.setAccessible(true);
                        assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                        found++;
                    }
                }
            }
        }
        // The count keeps the test from passing with no comparisons if every lookup finds nothing;
        // one string id is also pinned to a fixed value.
        assertTrue("resources found: " + found, found > 100);
        assertEquals(0x7f0c00d2, app.getResources().getIdentifier("zk_union_pay_type", "string", app.getPackageName()));
    }
}
