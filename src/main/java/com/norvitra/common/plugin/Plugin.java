package com.norvitra.common.plugin;

/**
 * A plug-in found on the class path by PluginManager.
 */
public interface Plugin {
    /** @return version, or null when unknown */
    String getVersion();

    /** @return build, or null when unknown */
    String getBuild();

    String getDescription();

    /** @return names of the parameters configure() edits; null or empty when there are none */
    String[] getParameterNames();

    /** Lets the user edit the plug-in's parameters. */
    void configure();
}
