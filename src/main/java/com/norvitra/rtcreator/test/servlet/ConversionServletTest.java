/*
 * Posts a Base64-encoded WAVE file from testfiles/wave to a conversion servlet expected on
 * localhost, asking for SMAF MA3 output, and saves the bytes that come back to a file. It asserts
 * nothing, so it fails only when a step throws.
 */
package com.norvitra.rtcreator.test.servlet;

import com.norvitra.common.IOUtils;

import java.net.URLEncoder;

import junit.framework.TestCase;

public class ConversionServletTest extends TestCase {

    public void testSoundEngine() throws Exception {
        String urlconverter = "http://localhost:8080/rtcserver/convert?";
        String filename = "77210.wav";
        
        String urlPar = urlconverter+"filename="+filename;
        urlPar += "&outformat="+URLEncoder.encode("SMAF MA3", "UTF-8");
        urlPar += "&actions="+"";

        byte[] content = IOUtils.getFileContents("testfiles/wave/" + filename);
        String base64 = IOUtils.byteArrayToBase64(content);
        // Base64 output can contain '+', '/' and '=', so it is percent-encoded to survive in the
        // form-encoded POST body.
        String encodedBase64 = URLEncoder.encode(base64, "UTF-8");
        String body = "ringtone="+encodedBase64;
        
        content = IOUtils.connect(urlPar, body, "POST");
        // The output path is fixed, so each run overwrites the previous result.
        IOUtils.saveByteArrayContentsToFile("c:/conversion-servlet-test.wav", content);
    }
    
}
