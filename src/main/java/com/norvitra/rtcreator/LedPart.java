package com.norvitra.rtcreator;

/**
 * The times a ringtone turns the phone's LED on, one SpecialTimeNote per on-off span.
 */
public class LedPart extends SpecialPart {
}
