package com.fensatec;

/**
 * Marker type of the plugins that FNContext keeps in its list.
 */
public interface IFNPlugin {
}
