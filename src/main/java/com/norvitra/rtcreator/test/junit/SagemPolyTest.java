package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.io.BitArrayInputStream;
import com.norvitra.common.io.BitArrayOutputStream;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.codecs.SagemPolyphonicConverter;
import com.norvitra.rtcreator.codecs.SagemPolyphonicParser;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SagemPolyTest extends TestCase
{
    Ringtone rt = null;
    
    final String name = "privet"; // name of test file without extension
    
    public static void main(String[] args)
    {
        TestRunner.run(SagemPolyTest.class);
    }
    
    /**
     * Runs before every test, so each test gets its own freshly parsed copy of the MIDI file,
     * resolved against the working directory.
     */
    protected void setUp() throws Exception
    {
        super.setUp();
        rt = Ringtone.openRingtone("MIDI", "midi/"+name+".mid");

    }
    
    /**
     * Test the bit array works fine for one and more bytes.
     * @throws IOException
     */
    public void testBitArray() throws IOException 
    {
        
        BitArrayOutputStream stream = new BitArrayOutputStream();
        
        try {
            // The expected bytes show that each call writes all five bits of 0b11101. Ten bits
            // fill the first byte and two bits of the second, whose other six bits are zero.
            stream.writeBits(0b11101, 0, 4);
            stream.writeBits(0b11101, 0, 4);
        } catch(IOException e) {
            throw new RingtoneConvertException(e.getMessage());
        }
        
        byte[] baval = stream.toByteArray();
        
        assertEquals(2, baval.length);
        
        assertEquals((byte) 0b11101111, baval[0]);
        assertEquals((byte) 0b01000000, baval[1]);
    }
    
    /**
     * Test the bit array works fine when reading.
     * @throws IOException
     */
    public void testReadBits() throws IOException 
    {
        // The three bytes hold exactly 24 bits, read as 5 + 13 + 6. The middle read takes the last
        // three bits of the first byte, all eight bits of 52 (00110100) and the top two bits of
        // the third byte.
        BitArrayInputStream stream = new BitArrayInputStream(new byte[] {(byte) 0b11000101, 52, (byte) 0b10000001});
        
        int b1 = stream.readBits(5);
        int b2 = stream.readBits(13);
        int b3 = stream.readBits(6);
        
        assertEquals(0b11000, b1);
        assertEquals(0b1010011010010, b2);
        assertEquals(0b1,            b3);
        
        // Once every bit is consumed, the stream is expected to report a negative count.
        assertTrue(stream.available() < 0);
    }

    /**
     * Test that parser can take converter's results.
     * @throws IOException
     */
    public void testParserAndConverter() throws IOException 
    {
        // get buffer from converter
        byte[] buffer = new SagemPolyphonicConverter().convert(rt);
        
        // give it to parser
        Ringtone ringtone = new SagemPolyphonicParser().parse(buffer);
        
        // parser gives result to converter
        new SagemPolyphonicConverter().convert(ringtone);
        
    }
    
    /**
     * Test MIDI's converter to see if it generates MONO version of ringtone for Sagem MP3 and POLY for Sagem 21 phones      
     * @throws IOException
     */
    public void testPolyOrMono() throws IOException 
    {
        // "SAGEM" gives the mono form and "SAGEM 21" the polyphonic one. Both are read back with
        // the same "SAGEM" parser, which must tell them apart from the bytes alone.
        byte[] bufferToSagemMP3 = rt.getRingtoneBytes("SAGEM");
        byte[] bufferToSagem21 = rt.getRingtoneBytes("SAGEM 21");

        Ringtone r1 = Ringtone.openRingtone("SAGEM", bufferToSagem21); 
        assertTrue(r1 instanceof PolyRingtone);
        
        Ringtone r2 = Ringtone.openRingtone("SAGEM", bufferToSagemMP3); // MP3 can play only Mono
        assertTrue(r2 instanceof MonoRingtone);
    }
    
}
