package com.garretix.breakfast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.RecipeServer;

/** Tests of the app against the recipe server stand-in, which the app reaches through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected static RecipeServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RecipeServer().proxyThisJvm();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
