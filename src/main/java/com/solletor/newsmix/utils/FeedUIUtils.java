/*
 * Declares an empty utility class with no fields or methods.
 */
package com.solletor.newsmix.utils;

public class FeedUIUtils {
}
