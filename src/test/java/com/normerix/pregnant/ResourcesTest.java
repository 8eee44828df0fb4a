/*
 * Checks that resources load through R, then that every single-id line of the aapt R.txt output
 * has the same value as the matching R field.
 */
package com.normerix.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt apk is what the app runs on, and the hand-kept R class names its resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesAreFoundThroughR() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		assertEquals("孕妈助手", context.getString(R.string.app_name));
		assertNotNull(context.getDrawable(R.drawable.ic_launcher));
	}

	/** aapt gives a resource that public.xml does not pin a free id silently; R.java must agree with every one. */
	@Test
	public void everyPackagedResourceHasItsIdInR() throws Exception {
		for (String line : Files.readAllLines(new File("target/aapt/R.txt").toPath())) {
			String[] part = line.split(" ");
			// Lines whose first word is int[], and styleable index lines, are skipped, so only
			// plain resource ids are compared.
			if (!part[0].equals("int") || part[1].equals("styleable")) {
				continue;
			}
			Field field = Class.forName(R.class.getName() + "$" + part[1]).getField(part[2]);
			// decode accepts the hex form with its 0x prefix. Using the raw line as the message
			// makes a mismatch name its resource.
			assertEquals(line, (int) Integer.decode(part[3]), field.getInt(null));
		}
	}
}
