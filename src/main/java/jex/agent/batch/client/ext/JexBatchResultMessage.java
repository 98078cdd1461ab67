/*
 * Batch result data on top of AbstractJexData that holds one text message. The message is set in
 * the constructor or later through setMessage and read with getMessage. Every abstract hook
 * returns null, so the object has no data items, IO type, reverse data or sub data, and only the
 * message text is meaningful.
 */
package jex.agent.batch.client.ext;

import jex.data.AbstractJexData;
import jex.data.JexData;
import jex.data.item.DataItem;
import jex.enums.JexIOType;

public class JexBatchResultMessage extends AbstractJexData {
    private static final long serialVersionUID = 1L;
    private String _strMessage = null;
    
    public JexBatchResultMessage() {
    }
    
    public JexBatchResultMessage(String msg) {
        setMessage(msg);
    }
    
    public void setMessage(String msg) {
        _strMessage = msg;
    }
    public String getMessage() {
        return _strMessage;
    }
    
    /***************************************
     * Abstract methods
     ***************************************/
    protected DataItem[] _getDataItems() {
        return null;
    }
    
    public JexIOType _getIOType() {
        return null;
    }

    protected JexData createReverseDataImpl() {
        return null;
    }
    
    public JexData createSubData(String id) {
        return null;
    }
}
