/*
 * Reads Pedia entries from the shipped data through the DataUtils singleton, by week and type, and
 * checks the last week that each type holds.
 */
package com.normerix.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normerix.pregnant.domain.Pedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

	/** The pregnant table built from the shipped data holds each week of each type, and no week past the last. */
	@Test
	public void pediaOnTheShippedData() {
		Context context = RuntimeEnvironment.getApplication();
		// The arguments are week, then type. The image URL is BASEURL + "/Uploads/pedia/" + type +
		// "/" + week + ".jpg", so week 1 of type 53 gives ".../53/1.jpg".
		Pedia first = DataUtils.getInstance().getPedia(context, 1, 53);
		assertTrue(first.getContent().contains("第1周"));
		assertEquals(Constants.BASEURL + "/Uploads/pedia/53/1.jpg", first.getImgUrl());
		assertTrue(DataUtils.getInstance().getPedia(context, 40, 55).getContent().contains("第40周"));
		// A week past a type's last one gives null. Type 53 has no week 41, and type 56 has no
		// week 49, while type 58 still has week 48.
		assertNull(DataUtils.getInstance().getPedia(context, 41, 53));
		assertTrue(DataUtils.getInstance().getPedia(context, 48, 58).getContent().contains("第48周"));
		assertNull(DataUtils.getInstance().getPedia(context, 49, 56));
	}
}
