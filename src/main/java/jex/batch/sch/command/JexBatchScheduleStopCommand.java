/*
 * Exception type that carries the stop schedule command; like the other command classes, it
 * defaults to the success code and no rollback.
 */
package jex.batch.sch.command;

import jex.batch.common.JexBatchConst;
import jex.exception.JexBIZException;

public class JexBatchScheduleStopCommand extends JexBIZException implements IJexBatchScheduleCommand 
{
	private static final long serialVersionUID = 7168987013834109584L;
	
	private boolean _bRollback = false;
	
	public JexBatchScheduleStopCommand() 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
	}
	
	public JexBatchScheduleStopCommand(String code, String... msg) 
	{
		super(code, msg);
	}
	
	public JexBatchScheduleStopCommand(boolean rollback) 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
		_bRollback = rollback;
	}
	
	/**
	 * Both the code and the rollback flag are chosen by the caller, and the message arguments go
	 * to the parent constructor.
	 */
	public JexBatchScheduleStopCommand(boolean rollback, String code, String... msg) 
	{
		super(code, msg);
		_bRollback = rollback;
	}
	
	public boolean isRollback()
	{
		return _bRollback;
	}
	
	public String getBatSchCmd()
	{
		// Constant for every instance.
		return JexBatchConst.VALUE_BAT_SCH_CMD_STOP;
	}
}
