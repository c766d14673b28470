package com.lanredex.host;

import com.lanredex.common.timing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start (mvn -q test -Dtest=StartApp): starts the app from its launcher as Android
 * would, with the stand-ins in place, runs until the screen settles, saves a picture of the screen
 * to target/screen.png and prints the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Harness.reset();
		timing t = Harness.start();
		Harness.run(2000);
		Harness.saveScreen(new File("target/screen.png"));
		System.out.println("Views on screen: " + t.getCurrentView());
		System.out.print(Harness.describe(t.getWindow().getDecorView(), ""));
	}
}
