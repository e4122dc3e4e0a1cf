package com.renrafen.lib.weatherdata.core;

import org.litepal.crud.DataSupport;

/**
 * Base of the library's LitePal tables.
 */
public abstract class DataSupportPatch extends DataSupport {
}
