/*
 * Boots the app on a device without touch, presses codes -21 and -22 during key setup (state 11),
 * then checks they reach the keyset record and GameScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeySetupTest {

	@Test
	public void learnsAndStoresSoftKeysOnDeviceWithoutTouch() throws Exception {
		AppDriver.start("--device", "notouch/device.xml");
		AppDriver.waitForState(11);
		AppDriver.key(-21);
		AppDriver.key(-22);
		AppDriver.waitForState(13);
		byte[] keyset = ReaderUtils.loadRecord("keyset");
		assertEquals(-21, keyset[0]);
		assertEquals(-22, keyset[1]);
		assertEquals(-21, GameScreen.leftSoftKey);
		assertEquals(-22, GameScreen.rightSoftKey);
	}
}
