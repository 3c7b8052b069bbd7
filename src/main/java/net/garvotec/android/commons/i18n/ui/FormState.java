/*
 * Lists the stages a submitted form can be in, from dialog to outcome.
 */
package net.garvotec.android.commons.i18n.ui;

public enum FormState {
	DIALOG,
	SUBMITTING,
	SUCCESS,
	ERROR
}
