package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.rtcreator.RingtoneConvertException;

import java.io.IOException;

/**
 * Encodes the intermediate WAVE file to a QCELP-13K QCP file with an encoder called as
 * "path input output".
 */
public class FileBasedQCPConverter extends FileBasedPCMConverter {
    private String path;

    public FileBasedQCPConverter(String path) {
        this.path = path;
    }

    public void executeEncoder() {
        try {
            ExternalProcess.execute(new String[]{path, filenameIn, filenameOut});
        } catch (IOException e) {
            throw new RingtoneConvertException("QCELP encoder invocation error occured", e);
        }
    }
}
