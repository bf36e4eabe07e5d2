package ch.e2e.builder.compiler.build.process;

import ch.e2e.builder.compiler.build.action.DeployDeploymentBuildAction;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Runs a deployment and returns when it is done.
 */
public class DeployCompositeProcess {
	public void start(DeployDeploymentBuildAction action) throws ParserConfigurationException, TransformerException {
		action.execute();
	}
}
