/*
 * Checks that PCMConverter reads the sample rate from a " FREQUENCY-n" setting, written with a
 * hyphen rather than '=', for 11025, 16000, 22050 and 32000.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.codecs.PCMConverter;

import junit.framework.TestCase;

public class PCMConverterTest extends TestCase
{
	public void testGetSampleRateFromOptions()
	{
		assertEquals(11025, PCMConverter
				.getSampleRateFromOptions(new Options(" FREQUENCY-11025")));
		assertEquals(16000, PCMConverter
				.getSampleRateFromOptions(new Options(" FREQUENCY-16000")));
		assertEquals(22050, PCMConverter
				.getSampleRateFromOptions(new Options(" FREQUENCY-22050")));
		assertEquals(32000, PCMConverter
				.getSampleRateFromOptions(new Options(" FREQUENCY-32000")));
	};

	public void testGetSampleRateFromString()
	{
		// Same four rates, parsed straight from the string without building Options; both forms
		// must agree.
		assertEquals(11025, PCMConverter
				.getSampleRateFromString(" FREQUENCY-11025"));
		assertEquals(16000, PCMConverter
				.getSampleRateFromString(" FREQUENCY-16000"));
		assertEquals(22050, PCMConverter
				.getSampleRateFromString(" FREQUENCY-22050"));
		assertEquals(32000, PCMConverter
				.getSampleRateFromString(" FREQUENCY-32000"));
	};

}
