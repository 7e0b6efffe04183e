package com.norvitra.rtcreator;

/**
 * The times a ringtone turns the phone's backlight on, one SpecialTimeNote per on-off span.
 */
public class BacklightPart extends SpecialPart {
}
