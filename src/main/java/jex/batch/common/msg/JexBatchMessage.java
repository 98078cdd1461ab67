/*
 * Batch message codes are loaded once into a singleton map, from JexBatchMessage.xml beside this
 * class, when the class initializes, and are looked up by code and language. Each code maps
 * language names to a String array: element 0 is the main text and element 1 is a sub message. The
 * language comes from the current context, then the system default, then KR, and a missing
 * language entry falls back to DF. The text found, or null for an unknown code, goes through
 * ErrorManager.parseMessage together with the user arguments.
 */
package jex.batch.common.msg;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexLANG;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.code.CodeUtil;

/**
 * <pre>
 * JexBatch Code 메시지를 로딩하여 반환한다.
 * </pre>
 */
public class JexBatchMessage {
    private static JexBatchMessage _instance = new JexBatchMessage();
    /**
     * The outer key is the message code and the inner key is JexLANG.toString().
     */
    private Map<String,Map<String,String[]>> _result = new HashMap<String,Map<String,String[]>>();
    
    private JexBatchMessage() {
        loadCode();
    }
    
    private void loadCode() {
        InputStream input = null;
        try {
            // The name is resolved relative to this class's package. getResourceAsStream gives
            // null when the file is absent, and that null is handed to CodeUtil.
            input = JexBatchMessage.class.getResourceAsStream("JexBatchMessage.xml");
            CodeUtil.loadCode(_result, "JexBatchMessage.xml", input, true);
        } finally {
            JexUtil.close(input);
        }
    }
    
    public static String getMessage(String code) {
        return getMessage(getCodeLang(), code, (String[])null);
    }
    
    public static String getMessage(JexLANG lang, String code) {
        return getMessage(lang, code, (String[])null);
    }
    
    public static String getMessage(String code, String... usrmsg) {
        return getMessage(getCodeLang(), code, usrmsg);
    }
    
    public static String getMessage(JexLANG lang, String code, String... usrmsg) {
        String[] result = _instance.getCodeImpl(lang, code);
        if (result == null) {
            return ErrorManager.parseMessage((String)null, usrmsg);
        }
        return ErrorManager.parseMessage(result[0], usrmsg);
    }
    
    public static String getSubMessage(String code) {
        String[] result = _instance.getCodeImpl(getCodeLang(), code);
        if (result == null) return null;
        return result[1];
    }
    
    private static JexLANG getCodeLang() {
        JexContext context = JexContext.getContext(false);
        // A context without a resource manager is treated as if there were no context.
        if (context != null && context.getResourceManager() != null) {
            return context.getLang();
        }
        if (JexSystem.getInstance() != null) {
            return JexSystem.getDefaultLang();
        }
        return JexLANG.KR;
    }
    
    private String[] getCodeImpl(JexLANG lang, String key) {
        Map<String,String[]> mapCode = _result.get(key);
        if (mapCode == null) return null;
        String[] result = mapCode.get(lang.toString());
        return result == null ? mapCode.get(JexLANG.DF.toString()) : result;
    }
}
