package com.norvitra.rtcreator.plugins;

import com.norvitra.common.plugin.Plugin;

/**
 * A plug-in offered as an output target beside the ZIP archive (0) and the folder (1).
 */
public interface ConversionStrategyPlugin extends Plugin {
    /** @return the target's label in the options dialog */
    String getStrategyName();

    /** @return the target value stored in ConversionOptions; must differ from 0 and 1 */
    int getStrategyId();
}
