package com.android.bc.remoteConfig;

/**
 * Common type of the row data that the settings lists hold, so one list can mix kinds of rows.
 */
public abstract class BaseAdapterItemData {
}
