/*
 * Stores and reads per-task property files named <id>.prop in the taskInfo folder under the batch
 * directory of the JEX home. makeBatchTaskInfo writes a task's id, class and method names;
 * hasSubBatchTaskInfo checks that the file exists, and getSubBatchTaskInfo loads it, returning
 * null when it is missing or cannot be read.
 */
package jex.agent.batch.client.execute;

import java.io.File;
import java.io.IOException;

import jex.batch.common.util.JexBatchUtil;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.JexProperties;

public class JexSubBatchTaskInfoManager {

    public static final String KEY_TASK_ID = "TASK_ID";
    public static final String KEY_TASK_CLASS = "CLS_NM";
    public static final String KEY_TASK_METHOD = "MTHD_NM";

    /** Logger 참조 */
    private final static JexLogger LOG = JexBatchUtil.getBatchLogger(JexSubBatchTaskInfoManager.class);

    /**
     * Resolved once when the class loads, so later changes to the JEX home property do not move
     * it.
     */
    private static File INFO_ROOT = new File(new StringBuilder(String.valueOf(JexSystem.getJexHome()))
                                                    .append(File.separator)
                                                    .append("batch")
                                                    .toString(),
                                                 "taskInfo");

    public static boolean hasSubBatchTaskInfo(String id) {
        // Same id-to-file mapping as the other methods: id "T01" maps to T01.prop, and a null id
        // becomes null.prop.
        File file = new File(INFO_ROOT, new StringBuilder(String.valueOf(id)).append(".prop").toString());
        return file.exists();
    }

    public static JexProperties getSubBatchTaskInfo(String id) {
        try {
            File file = new File(INFO_ROOT, new StringBuilder(String.valueOf(id)).append(".prop").toString());
            if (! file.exists()) {
                if (LOG.isError()) {
                    LOG.error(new StringBuilder("해당 파일이 없습니다. :: ")
                                    .append(file.getAbsolutePath()).toString());
                }
                return null;
            }

            JexProperties prop = new JexProperties();
            prop.load(file);

            return prop;
        } catch (Throwable t) {
            // Any failure while loading is logged and also yields null, so callers cannot tell a
            // missing file from an unreadable one.
            if (LOG.isError()) {
                LOG.error(t);
            }
        }
        return null;
    }

    /**
     * Writes the task id, class and method under the TASK_ID, CLS_NM and MTHD_NM keys. IO errors
     * are logged and swallowed.
     */
    public static void makeBatchTaskInfo(String taskId, String className, String methodName) {
        JexProperties prop = new JexProperties();
        prop.setProperty(null, KEY_TASK_ID, taskId);
        prop.setProperty(null, KEY_TASK_CLASS, className);
        prop.setProperty(null, KEY_TASK_METHOD, methodName);
        try {
            // Creates the batch and taskInfo folders on the first write.
            if (! INFO_ROOT.exists()) {
                INFO_ROOT.mkdirs();
            }
            File file = new File(INFO_ROOT, new StringBuilder(String.valueOf(taskId)).append(".prop").toString());
            prop.store(file);
            if (LOG.isDebug()) {
                LOG.info(new StringBuilder("Task  정보 Create::")
                        .append(file.getAbsolutePath())
                        .toString());
             }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions propagate to the caller.
            if (LOG.isError()) {
                LOG.error(e);
            }
        }

    }
}
