/*
 * Checked exception type with no message, fields or behaviour of its own.
 */
package net.garvotec.android.apps.focustimer.utils;

public class SignInException extends Exception {
}
