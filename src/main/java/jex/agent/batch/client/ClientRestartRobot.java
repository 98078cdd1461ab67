/*
 * Runs a restart shell script, optionally after waiting for running batches to finish. It first
 * waits five seconds under a class-wide lock. If asked, it then polls about once a second until no
 * batch is executing or about twenty minutes pass. The script gets the group and server ids as gid
 * and sid environment variables and up to ten minutes to run, and a zero state code ends this JVM.
 */
package jex.agent.batch.client;

import jex.util.JexProcess;

/*
 * 클라이언트 리스타트 로보트
 */
public class ClientRestartRobot implements Runnable {

	private String _strShellName = null;
	private String _strGroupId = null;
	private String _strServerId = null;
	private boolean _bCheckBatchList = true;
	private int _nWaitCount = 0;

	public ClientRestartRobot(String shellName, boolean checkBatchList,
			String groupid, String serverid) {
		_strShellName = shellName;
		_bCheckBatchList = checkBatchList;
		_strGroupId = groupid;
		_strServerId = serverid;

	}

	@Override
	public void run() {
		System.out.println(ClientRestartRobot.class + " 작업 시작 :: 대상 shell :: "
				+ _strShellName + " group ::" + _strGroupId + " server :: "
				+ _strServerId);
		int stateCode = 0;
		JexProcess process = null;
		// Holding the class lock while sleeping makes robots in one JVM pass this point one at a
		// time, five seconds apart.
		synchronized (ClientRestartRobot.class) { // 중복실행되지 않도록 막음
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (_bCheckBatchList) {
			// Executing 상태의 Thread가 수행완료(order)를 쓸수있을때까지만 기다림.
			// 대기
			while (JexBatchTaskUtil.getExecuteSize() > 0) {
				synchronized (this) {
					try {
						wait(999);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 1200 waits of 999 ms is roughly twenty minutes; after that the restart goes
				// ahead even if batches are still executing.
				if ((++_nWaitCount) > 1200) { // 20분
					break;
				}
			}
		}

		process = JexProcess.getJexProcess(_strShellName);
		if (_strGroupId != null) {
			process.setEnvironment("gid", _strGroupId);
		}

		if (_strServerId != null) {
			process.setEnvironment("sid", _strServerId);
		}

		stateCode = process.execute(10 * 60000); // 10분 대기
		try {
			System.out.println("처리 결과 [" + stateCode + "]");
			System.out.println("결과 내용 OUT :: " + process.getOutputString());
			System.out.println("결과 내용 ERR :: " + process.getErrorString());
		} catch (Throwable e) {
		}
		// Only a zero state code exits the JVM; any other code lets run return and the process
		// keeps running.
		if (stateCode == 0)
			System.exit(0);
	}

	/**
	 * Expects three arguments (shell name, group id, server id) and skips the wait for executing
	 * batches.
	 */
	public static void main(String[] args) {
		ClientRestartRobot robot = new ClientRestartRobot(args[0], false,
				args[1], args[2]);
		robot.run();
	}
}
