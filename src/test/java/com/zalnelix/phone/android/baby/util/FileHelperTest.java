/*
 * Checks that saveBitmap throws IOException, rather than failing quietly, when the target path's
 * folder does not exist.
 */
package com.zalnelix.phone.android.baby.util;

import android.graphics.Bitmap;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
	@Test(expected = IOException.class)
	public void aPictureThatCannotBeWrittenIsReported() throws Exception {
		new FileHelper(RuntimeEnvironment.getApplication()).saveBitmap(
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "/no-such-folder/0");
	}
}
