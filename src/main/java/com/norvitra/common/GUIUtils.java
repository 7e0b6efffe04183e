package com.norvitra.common;

import java.awt.Component;
import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * Small helpers shared by the program's windows.
 */
public class GUIUtils {
    /**
     * Loads an icon from the class path folder /images, e.g. "options/ok.png".
     */
    public static ImageIcon loadImageIcon(String path) {
        return new ImageIcon(GUIUtils.class.getResource("/images/" + path)); //$NON-NLS-1$
    }

    /**
     * Centers a window on its parent, or on the screen when the parent is null.
     */
    public static void centerWindow(Window window, Component parent) {
        window.setLocationRelativeTo(parent);
    }
}
