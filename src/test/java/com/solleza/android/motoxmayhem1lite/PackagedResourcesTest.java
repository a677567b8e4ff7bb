/*
 * Checks under Robolectric that each field of four R classes, looked up by "type/name" in the
 * packaged resources, gives the id that field holds, that the count of names stays fixed, and that
 * the app name reads as expected.
 */
package com.solleza.android.motoxmayhem1lite;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt packages give each name of R.java exactly its R.java id. */
@RunWith(RobolectricTestRunner.class)
public class PackagedResourcesTest {
	@Test
	public void everyRNameResolvesToItsRId() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Class<?>[] types = { R.drawable.class, R.layout.class, R.raw.class, R.string.class };
		int names = 0;
		for (Class<?> type : types) {
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				// getIdentifier returns 0 for a name it can't find, so a missing resource fails
				// here, with the name as the message.
				assertEquals(name, field.getInt(null), resources.getIdentifier(name, null, "com.solleza.android.motoxmayhem1lite"));
				names++;
			}
		}
		// The total is summed over all four classes, so adding or removing any resource name
		// changes it.
		assertEquals(247 + 1 + 17 + 2, names);
		assertEquals("Moto X Mayhem Lite", resources.getString(R.string.app_name));
	}
}
