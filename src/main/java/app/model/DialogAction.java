package app.model;

/**
 * The button that closed the in/out animation dialog.
 */
public enum DialogAction {
	MOVE_PATH, OK_BUTTON, CANCEL_BUTTON
}
