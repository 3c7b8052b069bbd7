/*
 * Single-method callback for placeholder link taps, keyed by the placeholder's name.
 */
package app.common;

/**
 * Receives the name of a placeholder link the user tapped.
 */
public interface PlaceholderClickListener {
    void onPlaceholderClick(String placeholderName);
}
