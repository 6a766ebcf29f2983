package com.syvolia;

import com.syvolia.app.Constants;
import com.syvolia.stub.StubServer;
import com.syvolia.stub.TokenService;
import com.syvolia.util.HttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-ins (proxy set) with the token service back at its seed data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

	@Before
	public void startStandIns() throws Exception {
		StubServer.start();
		TokenService.reset();
	}

	/** Posts body to the token service operation path as the app does. */
	protected static String post(String path, String body, String contentType) {
		return new HttpUtils().postData(Constants.OOAC_URL_HOST + "/" + path, body, contentType, false);
	}
}
