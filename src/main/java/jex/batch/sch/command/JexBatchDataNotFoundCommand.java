/*
 * Exception type that carries the not-found schedule command together with a result code, message
 * arguments and a rollback flag that stays false unless a boolean constructor sets it.
 */
package jex.batch.sch.command;

import jex.batch.common.JexBatchConst;
import jex.exception.JexBIZException;

public class JexBatchDataNotFoundCommand extends JexBIZException implements IJexBatchScheduleCommand 
{
	private static final long serialVersionUID = 7168987013834109584L;
	
	private boolean _bRollback = false;
	
	/**
	 * With no arguments, the code is the batch success constant, the message is a one-element
	 * array and rollback stays false.
	 */
	public JexBatchDataNotFoundCommand() 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
	}
	
	public JexBatchDataNotFoundCommand(String code, String... msg) 
	{
		super(code, msg);
	}
	
	public JexBatchDataNotFoundCommand(boolean rollback) 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
		_bRollback = rollback;
	}
	
	public JexBatchDataNotFoundCommand(boolean rollback, String code, String... msg) 
	{
		super(code, msg);
		_bRollback = rollback;
	}
	
	public boolean isRollback()
	{
		return _bRollback;
	}
	
	/**
	 * Fixed for every instance, whatever code or rollback flag it was built with.
	 */
	public String getBatSchCmd()
	{
		return JexBatchConst.VALUE_BAT_SCH_CMD_NOT_FOUND;
	}
}
