package ch.e2e.builder.base.error;

import ch.e2e.dom.DomUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the errors and warnings of a run with their codes and writes them to its file as an
 * Errorlist: &lt;Error code message/&gt; for each error, fatal ones after the others, then
 * &lt;Warning code message/&gt; for each warning. An empty Errorlist means success.
 */
public abstract class AbstractErrorHandler {
	private final File file;
	private final List<AbstractBuilderError> errors = new ArrayList<>();
	private final List<BuilderFatalError> fatalErrors = new ArrayList<>();
	private final List<AbstractBuilderError> warnings = new ArrayList<>();

	protected AbstractErrorHandler(File file) {
		this.file = file;
	}

	public void addWarning(String code, String message) {
		warnings.add(new AbstractBuilderError(code, message) {
		});
	}

	public void addError(String code, String message) {
		errors.add(new AbstractBuilderError(code, message) {
		});
	}

	public void addFatalError(String code, String message) {
		fatalErrors.add(new BuilderFatalError(code, message));
	}

	public List<AbstractBuilderError> getErrors() {
		return errors;
	}

	public List<BuilderFatalError> getFatalErrors() {
		return fatalErrors;
	}

	public int getErrorAndWarningCount() {
		return errors.size() + fatalErrors.size() + warnings.size();
	}

	/**
	 * Writes the Errorlist to the file; with errorsOnly the warnings are left out.
	 */
	public void serialize(boolean errorsOnly) throws TransformerException {
		Document document = DomUtilities.newDocument("Errorlist");
		append(document, "Error", errors);
		append(document, "Error", fatalErrors);
		if (!errorsOnly) {
			append(document, "Warning", warnings);
		}
		DomUtilities.serialize(file, document, true);
	}

	private static void append(Document document, String name, List<? extends AbstractBuilderError> entries) {
		for (AbstractBuilderError entry : entries) {
			Element element = document.createElement(name);
			element.setAttribute("code", entry.getCode());
			element.setAttribute("message", entry.getMessage());
			document.getDocumentElement().appendChild(element);
		}
	}
}
