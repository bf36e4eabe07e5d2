/*
 * Builds a console deploy path from the repository name and the three flags and posts the
 * repository's bytes through the Login. It then reads each element child of the answer's root into
 * the DeployErrorHandler: a Warning element becomes a warning and any other element becomes an
 * error. A login failure, a connection failure or an answer that does not parse becomes one fatal
 * error. The handler is serialized at the end in every case this method catches, so the deploy log
 * is written whether or not the deployment worked.
 */
package ch.e2e.builder.compiler.build.action;

import ch.e2e.builder.compiler.error.DeployErrorHandler;
import ch.e2e.builder.compiler.net.Login;
import ch.e2e.builder.compiler.net.LoginFailedException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Uploads a repository to the server's console and puts the server's Errorlist answer, or the
 * failure to connect or log in, into its error handler, which then writes the deploy log.
 */
public class DeployDeploymentBuildAction {
	private final File repository;
	private final Login login;
	private final Boolean startup;
	private final Boolean override;
	private final Boolean overrideSettings;
	private final DeployErrorHandler errorHandler;

	public DeployDeploymentBuildAction(File repository, Login login, Boolean startup, Boolean override, Boolean overrideSettings, DeployErrorHandler errorHandler) {
		this.repository = repository;
		this.login = login;
		this.startup = startup;
		this.override = override;
		this.overrideSettings = overrideSettings;
		this.errorHandler = errorHandler;
	}

	public DeployErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public void execute() throws ParserConfigurationException, TransformerException {
		try {
			// For repository orders.zip with override true, overrideSettings false and startup
			// true this gives
			// "/deploy?name=orders.zip&override=true&overrideSettings=false&start=true"; a null
			// flag is written as "null".
			String path = "/deploy?name=" + URLEncoder.encode(repository.getName(), StandardCharsets.UTF_8) + "&override=" + override
					+ "&overrideSettings=" + overrideSettings + "&start=" + startup;
			String answer = login.post(path, Files.readAllBytes(repository.toPath()));
			// Login also returns the body of an error status other than 401, so that body is
			// parsed here as well; an empty or non-XML answer throws SAXException and becomes
			// CONNECTION_FAILED.
			Node entry = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer))).getDocumentElement().getFirstChild();
			for (; entry != null; entry = entry.getNextSibling()) {
				// Text nodes between the elements, such as whitespace, are skipped.
				if (entry instanceof Element) {
					Element element = (Element) entry;
					if (element.getTagName().equals("Warning")) {
						errorHandler.addWarning(element.getAttribute("code"), element.getAttribute("message"));
					} else {
						errorHandler.addError(element.getAttribute("code"), element.getAttribute("message"));
					}
				}
			}
		} catch (LoginFailedException e) {
			errorHandler.addFatalError("LOGIN_FAILED", e.getMessage());
		} catch (IOException | SAXException e) {
			errorHandler.addFatalError("CONNECTION_FAILED", e.toString());
		}
		// A ParserConfigurationException from building the parser is not caught above, so in that
		// case no log is written.
		errorHandler.serialize(false);
	}
}
