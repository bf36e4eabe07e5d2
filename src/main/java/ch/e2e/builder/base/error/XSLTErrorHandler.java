package ch.e2e.builder.base.error;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.instruct.TerminationException;
import net.sf.saxon.s9api.Message;
import net.sf.saxon.trans.XPathException;

/**
 * The one error listener and xsl:message handler of the transforms: hands each warning and error,
 * with the code that the processor gives, to the registered error handlers.
 */
public class XSLTErrorHandler implements ErrorListener {
	private static final XSLTErrorHandler instance = new XSLTErrorHandler();
	private final List<AbstractErrorHandler> errorHandlers = new ArrayList<>();

	public static XSLTErrorHandler getInstance() {
		return instance;
	}

	public void addErrorHandler(AbstractErrorHandler errorHandler) {
		errorHandlers.add(errorHandler);
	}

	public void removeErrorHandler(AbstractErrorHandler errorHandler) {
		errorHandlers.remove(errorHandler);
	}

	public void clear() {
		errorHandlers.clear();
	}

	@Override
	public void warning(TransformerException exception) {
		for (AbstractErrorHandler errorHandler : errorHandlers) {
			errorHandler.addWarning(getCode(exception), exception.getMessage());
		}
	}

	@Override
	public void error(TransformerException exception) {
		for (AbstractErrorHandler errorHandler : errorHandlers) {
			errorHandler.addError(getCode(exception), exception.getMessage());
		}
	}

	@Override
	public void fatalError(TransformerException exception) {
		// A terminating xsl:message was handed on by message(Message) already, with its own text.
		if (!(exception instanceof TerminationException)) {
			for (AbstractErrorHandler errorHandler : errorHandlers) {
				errorHandler.addFatalError(getCode(exception), exception.getMessage());
			}
		}
	}

	/**
	 * An xsl:message: a warning, or with terminate="yes" an error.
	 */
	public void message(Message message) {
		String code = message.getErrorCode().getLocalName();
		for (AbstractErrorHandler errorHandler : errorHandlers) {
			if (message.isTerminate()) {
				errorHandler.addError(code, message.getStringValue());
			}
			else {
				errorHandler.addWarning(code, message.getStringValue());
			}
		}
	}

	private static String getCode(TransformerException exception) {
		return exception instanceof XPathException && ((XPathException) exception).getErrorCodeQName() != null
				? ((XPathException) exception).getErrorCodeQName().getLocalPart() : "XSLT";
	}
}
