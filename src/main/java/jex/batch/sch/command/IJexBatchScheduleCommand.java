/*
 * Contract for a batch schedule command: result code, message, command value and rollback flag.
 */
package jex.batch.sch.command;

public interface IJexBatchScheduleCommand 
{
	public String getCode();
	
	public String getMessage();
	
	public String getBatSchCmd();
	
	public boolean isRollback();
}
