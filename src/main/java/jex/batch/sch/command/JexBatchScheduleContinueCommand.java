/*
 * Exception type that carries the continue schedule command together with a result code, message
 * arguments and a rollback flag that stays false unless a boolean constructor sets it.
 */
package jex.batch.sch.command;

import jex.batch.common.JexBatchConst;
import jex.exception.JexBIZException;

public class JexBatchScheduleContinueCommand extends JexBIZException implements IJexBatchScheduleCommand 
{
	private static final long serialVersionUID = 7168987013834109584L;
	
	private boolean _bRollback = false;
	
	public JexBatchScheduleContinueCommand() 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
	}
	
	public JexBatchScheduleContinueCommand(String code, String... msg) 
	{
		super(code, msg);
	}
	
	/**
	 * Keeps the success code and one-element message of the no-argument form and only adds the
	 * rollback flag.
	 */
	public JexBatchScheduleContinueCommand(boolean rollback) 
	{
		super(JexBatchConst.VALUE_BATCH_CODE_SUCCESS, new String[]{""});
		_bRollback = rollback;
	}
	
	public JexBatchScheduleContinueCommand(boolean rollback, String code, String... msg) 
	{
		super(code, msg);
		_bRollback = rollback;
	}
	
	public boolean isRollback()
	{
		return _bRollback;
	}
	
	/**
	 * The same value for every instance, independent of its code and rollback flag.
	 */
	public String getBatSchCmd()
	{
		return JexBatchConst.VALUE_BAT_SCH_CMD_CONTINUE;
	}
}
