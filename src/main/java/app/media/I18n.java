package app.media;

import java.util.ResourceBundle;

/**
 * Access to the UI texts in {@code i18n/messages.properties}.
 */
public final class I18n {

	/** base name of the message bundle */
	private static final String BUNDLE_NAME = "i18n.messages";

	private I18n() {
	}

	public static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}
}
