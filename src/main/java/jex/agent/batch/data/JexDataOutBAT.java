/*
 * Batch output data on the service output type. hasField answers true for any key, and reversal
 * gives a JexDataInBAT with the same id.
 */
package jex.agent.batch.data;

import jex.data.impl.svc.JexDataOutSVC;

public class JexDataOutBAT extends JexDataOutSVC {
    private static final long serialVersionUID = 2565160051498619698L;

    public JexDataOutBAT(String id) {
        super(id);
    }
    
    public boolean hasField(String key) {
        return true;
    }

    protected JexDataInBAT createReverseDataImpl() {
        return new JexDataInBAT(_getId());
    }
}
