/*
 * Batch result message that also carries a STOP or CONTINUE control value and optional JSON data.
 * Both are fixed in the constructors, with no setters, and the inherited message text stays null
 * unless setMessage is called.
 */
package jex.agent.batch.client.ext;

import jex.json.JSONObject;

public class JexBatchControlMessage extends JexBatchResultMessage {
    private static final long serialVersionUID = 1L;
    
    public enum BatchControl {
        STOP, CONTINUE
    }
    
    private BatchControl _control = null;
    private JSONObject _controlData = null;
    
    public JexBatchControlMessage(BatchControl control) {
        // Control data is null when only the control value is given.
        this(control, null);
    }
    
    public JexBatchControlMessage(BatchControl control, JSONObject controlData) {
        _control = control;
        _controlData = controlData;
    }
    
    public BatchControl getBatchControl() {
        return _control;
    }
    public JSONObject getBatchControlData() {
        return _controlData;
    }
}
