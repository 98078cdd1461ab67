package jex.batch.sch.command;

import jex.exception.JexBIZException;

/**
 * Same shape as the other commands; only the tag returned by getBatSchCmd differs.
 */
public class JexBatchScheduleContinueCommand extends JexBIZException implements IJexBatchScheduleCommand 
{
	private static final long serialVersionUID = 7168987013834109584L;
	
	private boolean _bRollback = false;
	
	public JexBatchScheduleContinueCommand() 
	{
		super("0000", new String[]{""});
	}
	
	public JexBatchScheduleContinueCommand(String code, String... msg) 
	{
		// Rollback stays false unless a constructor taking the flag is used.
		super(code, msg);
	}
	
	public JexBatchScheduleContinueCommand(boolean rollback) 
	{
		super("0000", new String[]{""});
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
	
	public String getBatSchCmd()
	{
		return "CON";
	}
}
