/*
 * Declares an empty class with no fields or methods.
 */
package net.valritor.video.utils;

public class SelectCategoryUtil {
}
