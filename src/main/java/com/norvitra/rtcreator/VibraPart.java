package com.norvitra.rtcreator;

/**
 * The times a ringtone turns the phone's vibration on, one SpecialTimeNote per on-off span.
 */
public class VibraPart extends SpecialPart {
}
