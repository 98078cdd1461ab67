/*
 * Batch input data built on the service input type. It can be seeded with the entries of a map,
 * reports every key as a field through hasField, and reverses into a JexDataOutBAT with the same
 * id.
 */
package jex.agent.batch.data;

import java.util.Map;

import jex.data.impl.svc.JexDataInSVC;

public class JexDataInBAT extends JexDataInSVC {
    private static final long serialVersionUID = -2569097688443214024L;

    public JexDataInBAT(String id) {
        super(id);
    }
    
    public JexDataInBAT(String id, Map<String,Object> input) {
        super(id);
        super.getMap().putAll(input);
    }
    
    public boolean hasField(String key) {
        return true;
    }

    protected JexDataOutBAT createReverseDataImpl() {
        return new JexDataOutBAT(_getId());
    }
}
