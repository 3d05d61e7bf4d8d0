package app.web;

/**
 * Thrown when a web view has no loaded document.
 */
public final class NoDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoDocumentException() {
		super();
	}
}
