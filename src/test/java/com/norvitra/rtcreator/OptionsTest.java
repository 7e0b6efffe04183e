/*
 * Checks how Options parses a space-led option string. A KEY=value option is found whether the
 * lookup ends in "=" or not, get returns its value, and the option table keys it without the
 * leading space or "=". Matching is by whole option, so a prefix of a given option does not count
 * as checked.
 */
package com.norvitra.rtcreator;

import java.util.Arrays;

import junit.framework.TestCase;

public class OptionsTest extends TestCase
{
	public void testValuedOptionInBothForms()
	{
		Options options = new Options(" MA3 FREQUENCY-8000 LOOP-COUNT=5");
		assertTrue(options.checked(" LOOP-COUNT"));
		assertTrue(options.checked(" LOOP-COUNT="));
		assertEquals("5", options.get(" LOOP-COUNT="));
		assertEquals("5", options.getOptionTable().get("LOOP-COUNT"));
		assertTrue(options.checked(" MA3"));
		assertTrue(options.checked(" FREQUENCY-8000"));
		assertFalse(options.checked(" MA2"));
		// FREQUENCY-800 is a prefix of the given FREQUENCY-8000 but must not match.
		assertFalse(options.checked(" FREQUENCY-800"));
		assertNull(options.get(" NUMBER-OF-MESSAGES="));
	}

	public void testPutAndCheckedOptions()
	{
		Options options = new Options(" FREQUENCY-22050 FREQUENCY-8000");
		options.put(" IMA-ADPCM");
		assertTrue(options.checked(" IMA-ADPCM"));
		// The result holds indexes into the list passed in, not positions in the option string.
		int[] checked = options.getCheckedOptions(RingtoneConstants.FREQUENCY_OPTIONS);
		// Ascending list order, whatever the order in the string.
		assertTrue(Arrays.equals(new int[] {1, 4}, checked));
		assertEquals(8000, RingtoneConstants.getFrequencyValue(RingtoneConstants.FREQUENCY_OPTIONS[checked[0]]));
	}
}
