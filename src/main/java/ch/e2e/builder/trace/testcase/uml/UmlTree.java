package ch.e2e.builder.trace.testcase.uml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The nested elements of a trace as a tree, and the error that the trace holds, if any.
 */
public class UmlTree {

    private final String name;
    private final List<UmlTree> children = new ArrayList<>();
    private final Exception traceError;

    public UmlTree(Element element, Exception traceError) {
        name = element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
        this.traceError = traceError;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add(new UmlTree((Element) child, null));
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<UmlTree> getChildren() {
        return children;
    }

    public boolean hasTraceError() {
        return traceError != null;
    }

    public Exception getTraceError() {
        return traceError;
    }
}
