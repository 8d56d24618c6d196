/*
 * Declares an empty class with no fields or methods.
 */
package com.brarero.foh_100_fr;

public class JniUtils {
}
