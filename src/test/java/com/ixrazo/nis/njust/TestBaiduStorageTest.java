/*
 * Runs the upload screen with and without a picture at the fixed path it reads, and checks the
 * start of its result text: the cloud name on success, or FrontiaStorage's file-not-found code. A
 * fresh activity is built per check, so the file's state when result() runs decides the outcome.
 */
package com.ixrazo.nis.njust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.baidu.frontia.api.FrontiaStorage;
import com.pelralor.testsupport.CampusServerRule;

@RunWith(RobolectricTestRunner.class)
public class TestBaiduStorageTest {
	/** The picture the screen uploads (its own fixed path, on the host's file system here). */
	private static final File PICTURE = new File("/sdcard/download/testupkoad.jpg");

	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private File createdDir;

	@After
	public void removePicture() {
		PICTURE.delete();
		// Walks up from the picture's folder deleting each folder until it reaches createdDir;
		// when createdDir is null nothing was created and the loop does not run.
		for (File dir = PICTURE.getParentFile(); createdDir != null; dir = dir.getParentFile()) {
			dir.delete();
			if (dir.equals(createdDir)) {
				break;
			}
		}
	}

	private String result() {
		TestBaiduStorage screen = Robolectric.buildActivity(TestBaiduStorage.class).setup().get();
		return ((TextView) screen.findViewById(R.id.resultTextView)).getText().toString();
	}

	@Test
	public void uploadsThePicture() throws IOException {
		// Stops at the first existing ancestor, leaving createdDir at the highest folder that was
		// missing, such as the parent of the picture's folder when both were absent.
		for (File dir = PICTURE.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
			createdDir = dir;
		}
		assertTrue(PICTURE.getParentFile().isDirectory() || PICTURE.getParentFile().mkdirs());
		FileOutputStream out = new FileOutputStream(PICTURE);
		// Twenty thousand zero bytes: the assertion reads only the result text, not the picture's
		// content.
		out.write(new byte[20000]);
		out.close();

		assertTrue(result().startsWith(PICTURE.getPath() + " uploaded as pelralor/testupkoad.jpg in the cloud."));
	}

	@Test
	public void missingPictureShowsTheFailure() {
		String result = result();
		assertTrue(result.startsWith(PICTURE.getPath() + " errCode:" + FrontiaStorage.ERROR_FILE_NOT_FOUND + ", errMsg:"));
	}
}
