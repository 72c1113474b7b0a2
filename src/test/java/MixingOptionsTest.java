/*
 * With supports.mixing set, the options start with a music row, where fire stops and starts
 * musicPlayer and flips musicOn. The sound toggle moves to row 1 and leaves vibrate on.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MixingOptionsTest
{
	@Test
	public void whereSoundsMixAMusicRowComesFirstAndTogglesTheMusic() throws Exception
	{
		System.setProperty("supports.mixing", "true");
		Emulator.startToMenu();
		OptionsTest.openOptions();
		// Music is already playing when the options open.
		assertNotNull(Emulator.get("musicPlayer"));
		Emulator.hold(Emulator.FIRE, () -> Emulator.get("musicPlayer") == null);
		assertFalse((Boolean) Emulator.get("musicOn"));
		Emulator.hold(Emulator.FIRE, () -> Emulator.get("musicPlayer") != null);
		assertTrue((Boolean) Emulator.get("musicOn"));
		// Sound is the second row here.
		Emulator.hold(Emulator.DOWN, () -> (Integer) Emulator.get("menuIndex") == 1);
		Emulator.hold(Emulator.FIRE, () -> !(Boolean) Emulator.get("sfxOn"));
		assertTrue((Boolean) Emulator.get("vibrateOn"));
	}
}
