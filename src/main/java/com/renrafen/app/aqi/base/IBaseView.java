/*
 * Empty marker interface with no methods to implement.
 */
package com.renrafen.app.aqi.base;

public interface IBaseView {
}
