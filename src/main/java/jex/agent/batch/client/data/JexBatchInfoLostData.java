/*
 * Stores batch state JSON objects as separate files in a directory under the JEX home and reads
 * them back, deleting each file once it has been read. One instance is created eagerly and picks
 * the directory in its constructor. addData and addAll pass each object to createFile, which names
 * the file after the object's batch UUID. Both get methods list the directory and pass files to
 * loadData, which parses a file and then removes it, so reading consumes the stored data.
 */
package jex.agent.batch.client.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import jex.batch.common.util.JexBatchUtil;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.DomainUtil;
import jex.util.StringUtil;
import jex.util.file.FileUtil;

public class JexBatchInfoLostData {

    private final static JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchInfoLostData.class);
    /** 인스턴스 */
    private static JexBatchInfoLostData _instance = new JexBatchInfoLostData();
    /** 데이터 저장 위치 */
    private File _fileStatePath  = null;

    /**
     * 인스턴스를 받습니다.
     * @return the _instance
     */
    public static JexBatchInfoLostData getInstance() {
        return _instance;
    }

    /**
     * 배치 데이터 유실 데이터를 처리하는 Lost Data 처리기를 생성합니다.
     */
    private JexBatchInfoLostData(){
        // If "batchState" exists as a regular file, the names batchState(0), batchState(1), and so
        // on are tried until one is not a regular file. A name that is already a directory is
        // reused.
        _fileStatePath = new File(JexSystem.getJexHome(), "batchState");
        if(_fileStatePath.isFile()){
        	int index = 0;
        	while(_fileStatePath.isFile()){
        		_fileStatePath = new File(JexSystem.getJexHome(), "batchState("+index+")");
        		index++;
        	}
        }
        if(!_fileStatePath.exists()){
        	_fileStatePath.mkdirs();
        }
    }

    /**
     * 데이터를 추가 한다.
     * @param info
     */
    public void addData(JSONObject info){
        createFile(info);
    }

    /**
     * 리스트 데이터를 추가합니다.
     * @param array
     */
    public void addAll(JSONArray array){
        for(int i = 0; i < array.size(); i++){
            // Elements that are not JSONObjects are skipped without logging.
            if(array.get(i) instanceof JSONObject){
                createFile(array.getJSONObject(i));
            }
        }
    }

    /**
     * 데이터 위치를 받습니다.
     * @return
     */
    public File getSavePath(){
        return _fileStatePath;
    }

    /**
     * JSON 데이터의 UUID를 받습니다.
     * @param json
     * @return
     */
    protected String getUUId(JSONObject json){
        return JexBatchUtil.getBatchUUId(json);
    }

    /**
     * 매개변수의 UUID 로 상태 정보를 받습니다.
     * @param uuid
     * @return
     */
    public JSONObject get(String uuid){
        if(getSavePath() == null) return null;
        File[] files = getSavePath().listFiles();
        if (files == null || files.length < 1) return null;
        JSONObject json = null;
        for(File file : files){
            // The match is a substring test, so uuid "12" also matches BATCH_STATE_123.json. The
            // first matching file that parses is returned. Each matching .json file that gets read
            // is deleted, whether or not it parsed.
            if(file.getName().indexOf(uuid) != -1){
                json = loadData(file);
                if(json != null) return json;
            }
        }
        return null;
    }

    /**
     * 데이터를 받습니다.
     * @param size
     * @return
     */
    public JSONArray get(int size){
        JSONArray result = new JSONArray();
        if(getSavePath() == null) return result;
        File[] files = getSavePath().listFiles();
        if (files == null || files.length < 1) return result;
        JSONObject json = null;
        for(File file : files){
            json = loadData(file);
            if(json != null){
                result.add(json);
            }
            // The size is checked only after a file is loaded, so any size of 1 or less still
            // loads one file. With size 2 and three stored files, two are returned and one stays
            // on disk.
            if(result.size() >= size) break;
        }
        return result;
    }

    /**
     * 데이터를 가져옵니다. 읽은 파일은 삭제합니다.
     * @param file     데이터 파일
     * @return data -  JSON 객체
     */
    private JSONObject loadData(File file) {
    	// Directories and names not ending in .json return null and are never deleted.
    	if (file == null || !file.isFile() || !file.getName().endsWith(".json")) return null;
        JSONObject result = null;
        InputStream input = null;
        try{
            input = new FileInputStream(file);
            result = JSONObject.fromObject(input);
        }catch(Exception e){
            if(LOG.isError()) LOG.error(file + " 읽는중 오류  ", e);
            result = null;
        } finally {
            if (input != null) try {input.close(); } catch (Exception e) {}
            // Deletion runs in finally, so a file that fails to parse is removed too and its data
            // is lost.
            if (file.exists()) {
				if (LOG.isDebug()) {
					// With debug logging on, the result of the delete call is appended to the
					// message.
					LOG.debug("처리된 로그 파일을 삭제 합니다." + FileUtil.delete(file));
				} else {
					FileUtil.delete(file);
				}
            }
        }
        return result;
    }

    /**
     *  데이터를 파일로 작성 합니다.
     */
    protected void createFile(JSONObject json) {
        if(json == null) return;
        String strUUId = getUUId(json);
        // Objects whose UUID is blank or the literal text "null" are not stored.
        if(StringUtil.isBlank(strUUId) || "null".equalsIgnoreCase(strUUId)) return;
        File path = getSavePath();
        String strFileName = "BATCH_STATE_" + strUUId;
        File file = new File(path, strFileName + ".json");
        // When BATCH_STATE_<uuid>.json exists, suffixes are tried in turn, e.g.
        // BATCH_STATE_<uuid>_0.json and then _1. createNewFile claims the name; on an exception
        // the loop ends and the write below fails and logs.
        if(file.exists()){
            int i = 0;
            while(true){
                file = new File(path, strFileName +"_"+i + ".json");
                if(file.exists()){
                    i++;
                    continue;
                }
                try {
					file.createNewFile();
					break;
				} catch (Exception e) {
					if(LOG.isError()) LOG.error(e);
				}
                break;
            }
        }
    	FileOutputStream output  = null;
        byte [] buff = null;
        try{
			String strJSONData = DomainUtil.toJSONString(json);
        	// If the JSON text is blank nothing is written. A suffixed name already claimed by
        	// createNewFile then remains as an empty file.
        	if (!StringUtil.isBlank(strJSONData)) {
        		// Encodes with the platform default charset.
        		buff = strJSONData.getBytes();
        		output = new FileOutputStream(file);
        		output.write(buff, 0, buff.length);
        		output.flush();
        	}
        } catch (Exception e) {
            if(LOG.isError()) LOG.error(e);
        } finally {
        	if (output != null) {
        		try {output.close();} catch (Exception e) {}
        	}
        }
    }
}
