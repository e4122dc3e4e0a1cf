/*
 * Declares a utility class that has no members.
 */
package com.renrafen.app.aqi.utils;

public class DataTransformUtils {
}
