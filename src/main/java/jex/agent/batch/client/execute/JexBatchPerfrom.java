package jex.agent.batch.client.execute;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.List;

import jex.JexContext;
import jex.agent.JexAgentUtil;
import jex.agent.batch.client.BatchClientUtil;
import jex.agent.batch.client.data.JexBatchInfo;
import jex.agent.batch.client.data.JexBatchInfoLostData;
import jex.agent.batch.client.data.JexBatchTaskInfo;
import jex.agent.batch.client.ext.JexBatchControlMessage;
import jex.agent.batch.client.ext.JexBatchControlMessage.BatchControl;
import jex.agent.batch.client.ext.JexBatchResultMessage;
import jex.agent.client.conn.AgentClientConnection;
import jex.batch.common.JexBatchConst;
import jex.batch.common.util.JexBatchUtil;
import jex.batch.sch.command.IJexBatchScheduleCommand;
import jex.data.JexData;
import jex.enums.JexState;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogger;
import jex.sys.ErrorManager;
import jex.sys.JexSystem;
import jex.sys.TaskUtil;
import jex.sys.excepiton.ExceptionManager;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 작업 수행 클래스
 */
public class JexBatchPerfrom {

    /** Logger 참조 */
	private final static JexLogger LOG = JexBatchUtil.getBatchLogger(JexBatchWorker.class);

	/**
	 * Created once at class load, so the debug wait below is read only once; changing the property
	 * later has no effect.
	 */
	private static JexBatchPerfrom _instance = new JexBatchPerfrom();

	/** 디버그 모드에서 Batch 실행 전 대기 시간 (millisecond), Default 0 */
	private int _nDebugWait = 0;


	/**
	 * 실행중인 배치 (중복 실행 검사용)
	 */
	private Hashtable<String, JexBatchInfo> _pool = new Hashtable<String, JexBatchInfo>();

	/**
	 * Constructor
	 */
	private JexBatchPerfrom() {
		// A value below 1 disables the wait in waitBatch.
		_nDebugWait = JexUtil.toInt(JexSystem.getProperty("JEX.batch.execute.wait"), 0);
	}

	public static JexBatchPerfrom getInstance() {
		return _instance;
	}

	/**
	 * 배치작업 수행 (중복 실행 검사)
	 * @param info 배치작업 정보
	 */
	public static void performBatch(JexBatchInfo info) {
		// Top-level batches register in the running pool, so one id cannot run twice at once.
		getInstance().performBatchImpl(info, true);
	}

	/**
	 * 하위 배치작업 수행 (중복 실행 검사 없음)
	 * @param info 배치작업 정보
	 */
	public static void performSubBatch(JexBatchInfo info) {
		// Sub-batches skip the pool, so they may share an id with a running batch.
		getInstance().performBatchImpl(info, false);
	}

	/**
	 * 배치작업 수행
	 * @param info 배치작업 정보
	 * @param dupCheck 중복 실행 검사 여부
	 */
	private void performBatchImpl(JexBatchInfo info, boolean dupCheck) {
		boolean bSuccess = true;
		JexData data = null;
		JexData dataResult = null;
		JexContext context = null;
		JexBatchTaskInfo taskInfo = null;

		List<JexBatchTaskInfo> serviceInfos = null;

		String strResultCode = null;
		String strResultMsg = null;

		String strThreadName = null;

		// Kept so the outer finally can restore the original thread name after the renaming below.
		Thread currentThread = Thread.currentThread();
		try {
			BatchClientUtil.setJexBatchInfo(info);
			info.setState(JexState.RUN_INIT);

			strThreadName = currentThread.getName();
			if (info.getParentBatchInfo() != null) {
				Thread.currentThread().setName(strThreadName + "::" + info.getParentBatchInfo().getId() + "::" + info.getId());
			} else {
				Thread.currentThread().setName(strThreadName + "::" + info.getId());
			}

			info.setRunnerThread(currentThread);

			serviceInfos = info.getBatchServices();

			// Only warns; a missing or empty list runs no tasks and ends with result 0000.
			if (serviceInfos == null || serviceInfos.size() < 1) {
				if (LOG.isWarn()) {
					LOG.warn("Batch 에 정의된 서비스 정보가 없습니다.");
				}
			}

			// Debug 용, execute.wait 설정이 되어 있는 경우 Batch 실행 전 대기
			waitBatch();
			// RUNNABLE is reported before the duplicate check, so a rejected duplicate still
			// reports its start. This report passes checkLost false, so a failed report is not
			// queued for resend.
			info.setState(JexState.RUNNABLE);

			// 배치 상태 보고
			processState(info, false);
			if (dupCheck) {
				// Throws on a duplicate id. The outer catch records the error, and
				// removeDuplication leaves the running batch registered.
				addDuplication(info);
			}

			// 서비스 정지 Check
			if (info.isStopBatch()) {
				// A stop requested before the first task skips every task, and the result defaults
				// to 0000.
				return ;
			}

			// Tasks run in list order. The label lets an error result leave the loop from inside
			// the try.
			tasks : for (int i = 0; serviceInfos != null && i < serviceInfos.size(); i++) {
				dataResult = null;
				taskInfo = serviceInfos.get(i);

				// Each task's state goes INIT, RUNNABLE, then SHUTDOWN in the finally.
				info.setJexState(taskInfo.getId(), JexState.INIT);
				try {
					info.setJexState(taskInfo.getId(), JexState.RUNNABLE);

					data = taskInfo.getInputData();

					context = JexContext.getContext(taskInfo, data);

					context.loadTrasactionAttribute(data);

					if (info.getParentContext() != null) {
						context.setParentContext(info.getParentContext());
					}

					if (StringUtil.isBlank(context.getUUId())) {
						context.setUUId(TaskUtil.makeUUID());
					}

					// Sub-batches take the parent's batch UUID, so all their tasks share the
					// top-level business id.
					if (! StringUtil.isBlank(info.getParentBatchInfo())) {
						context.setBIZUUId(info.getParentBatchUUId());
					} else {
						context.setBIZUUId(info.getBatchUUId());
					}

					if (info.getSubThrdCnt() > 0) {
						context.setExecuteSyncPoolSize(info.getSubThrdCnt());
					}

					// Stored under the class name so code running in the context can find the
					// batch info.
					context.setAttribute(JexBatchInfo.class.getName(), info);

					info.setBatchContext(context);

					if (LOG.isDebug()) {
						LOG.debug(new StringBuilder("Batch start :: ")
						                .append(DomainUtil.toJSONString(data))
						                .toString());
					}

					// 해당 Batch 작업 수행
					dataResult = taskInfo.invokeService(data);

					if (LOG.isDebug()) {
						LOG.debug(new StringBuilder("Batch end :: ")
						                .append(DomainUtil.toJSONString(dataResult))
						                .toString());
					}

					// Error 체크
					if (JexBatchUtil.isError(dataResult)) {
						// An error result stops the batch unless errNextExec is set; its code and
						// message are kept either way. A carried error trace is rethrown and
						// handled by the catch below.
						bSuccess = false;
						strResultCode = DomainUtil.getErrorCode(dataResult);
						strResultMsg = DomainUtil.getErrorMessage(dataResult);

						if (! info.isErrNextExec()) {

							if (DomainUtil.getErrorTrace(dataResult) != null) {
								throw DomainUtil.getErrorTrace(dataResult);
							}

							// The finally still runs for this task before the loop ends.
							break tasks;
						}
					}

					// 결과 메세지 처리
					if (dataResult instanceof JexBatchResultMessage) {
						// A control message also sets the schedule command (STOP -> STP, CONTINUE -> CON).
						if (dataResult instanceof JexBatchControlMessage) {
							BatchControl control = ((JexBatchControlMessage)dataResult).getBatchControl();
							if (control == BatchControl.STOP) {
								info.setBatSchCmd(JexBatchConst.VALUE_BAT_SCH_CMD_STOP);
							} else if (control == BatchControl.CONTINUE) {
								info.setBatSchCmd(JexBatchConst.VALUE_BAT_SCH_CMD_CONTINUE);
							}
						}
						// Messages build up per task as "id:message\n", e.g. "T1:done\n".
						info.appendResultMessage(
								new StringBuilder(String.valueOf(taskInfo.getId()))
										.append(":")
										.append(((JexBatchResultMessage)dataResult).getMessage())
										.append("\n")
										.toString());
					} else if (! StringUtil.isBlank(BatchClientUtil.getResultMessage(dataResult))) {
						info.appendResultMessage(
								new StringBuilder(String.valueOf(taskInfo.getId()))
										.append(":")
										.append(BatchClientUtil.getResultMessage(dataResult))
										.append("\n")
										.toString());
					}
				} catch (Throwable e) {
					// Unwraps reflection wrappers before the exception is classified.
					Throwable e1 = getOrgThrowable(e);
					Throwable orgT = ExceptionManager.getOriginalException(e1);

					// Schedule commands supply the code and message and may ask for a rollback.
					// The batch goes on unless errNextExec is off and the code is an error code; an
					// error code is kept as the batch's result either way.
					if (orgT instanceof IJexBatchScheduleCommand) {
						IJexBatchScheduleCommand command = (IJexBatchScheduleCommand)orgT;

						info.setBatSchCmd(command.getBatSchCmd());

						strResultCode = command.getCode();
						strResultMsg = StringUtil.null2void(command.getMessage());

						if (command.isRollback()) {
							try {
								// Rollback failures are ignored so the command's code is still
								// recorded.
								JexContext.getContext().getResourceManager().rollback();
							} catch (Throwable t) {
								// ignore
							}
						}

						if (JexBatchUtil.isErrorBatch(strResultCode)) {
							bSuccess = false;
							if (! info.isErrNextExec()) {
								throw orgT;
							}
						}
						continue;
					}

					ErrorManager.checkRunTransactionRollback(e1);

					if (LOG.isError()) {
						LOG.error(new StringBuilder("[")
								   .append(info.getId())
								   .append("] BATCH 수행중 오류")
								   .toString(), orgT);
					}
					bSuccess = false;
					if (! info.isErrNextExec()) {
						// An exception without result data ends the batch. An error trace thrown
						// from a result arrives with dataResult set: its code and message are
						// recorded, and the batch ends too.
						if (dataResult == null) {
							throw orgT;
						}
						strResultCode = DomainUtil.getErrorCode(dataResult);
						strResultMsg = new StringBuilder(String.valueOf(DomainUtil.getErrorMessage(dataResult)))
										  		.append("::")
										  		.append(StringUtil.toString(orgT))
										  		.toString();
						break tasks;
					}
				} finally {
					if (context != null) {
						if (LOG.isDebug()) {
							LOG.debug(new StringBuilder("하위 실행여부 대상 검사 :: ")
									        .append(context.getRunSubContextSize())
									        .toString());
						}
						// 하위 Context 실행 완료 대기
						context.waitRunSubContext(0);
						if (LOG.isDebug()) {
							LOG.debug(new StringBuilder("하위 실행여부 대상 검사 :: 완료")
							                .append(context.getRunSubContextSize())
							                .toString());
						}
						// A stop ends the whole batch with STOP. Returning from finally drops any
						// exception pending from this task, and the outer finally still reports.
						if (context.isForceStop() || context.isStop() || info.isStopBatch()) {
							info.setResultCode("STOP");
							info.setResultMessage("사용자에 의해 중단 되었습니다.");
							return ;
						}
					}
					// Cleared before close so the info never exposes a closed context.
					info.setBatchContext(null);
					info.setJexState(taskInfo.getId(), JexState.SHUTDOWN);
					if (context != null) {
						try {
							context.close();
						} catch (Exception e) {
							;
						}
						// On the STOP return above, the context stays set and the outer finally
						// closes it.
						context = null;
					}
				}
			}

			// Result fields are set only on failure; otherwise any code set elsewhere is kept, or
			// 0000 below.
			if (! bSuccess) {
				info.setResultCode(strResultCode);
				info.setResultMessage(strResultMsg);
			}

		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(new StringBuilder("Batch Perform Throwable id : ")
							   .append(info != null ? info.getId(): "")
							   .toString(), t);
			}
			Throwable org = ErrorManager.getOriginalException(t);
			// Framework exceptions give their own code. Anything else gets JEXS0000000 and "::"
			// plus the exception text.
			if (org instanceof IJexExceptionInfo) {
				IJexExceptionInfo errInfo = (IJexExceptionInfo) org;
				info.setResultCode(errInfo.getCode());
				info.setResultMessage(new StringBuilder(String.valueOf(errInfo.getMessage()))
					  				      .append("::")
					  				      .append(StringUtil.toString(org))
					  				      .toString());
			} else {
				info.setResultCode("JEXS0000000");
				info.setResultMessage(new StringBuilder("::")
					  				      .append(StringUtil.toString(org))
					  				      .toString());
			}
		} finally {
			if (dupCheck) {
				removeDuplication(info);
			}
			// The default must be in place before the final report is built.
			if (StringUtil.isBlank(info.getResultCode())) {
				info.setResultCode(JexBatchConst.VALUE_BATCH_CODE_SUCCESS);
			}

			// 상태 보고
			processResultMessage(info);

			if (info != null) {
				info.close();
			}
			if (strThreadName != null) {
				currentThread.setName(strThreadName);
			}
			// Clears the thread-bound batch info so the thread carries nothing into its next job.
			BatchClientUtil.removeJexBatchInfo();

			if (context != null) {
				try {
					context.close();
				} catch (Exception e) {
					;
				}
				context = null;
			}
		}
	}

	/**
	 * InvocationTargetException 으로 감싸진 원래 Throwable 을 반환한다.
	 *
	 * @param t Throwable
	 * @return Throwable
	 *
	 */
	protected Throwable getOrgThrowable(Throwable t) {
		// Recurses through nested InvocationTargetExceptions and returns null if a cause is null.
		if (t == null) {
			return null;
		}
		if (t instanceof InvocationTargetException) {
			return getOrgThrowable(t.getCause());
		}
		return t;
	}

	/**
	 * 디버그 모드인 경우 설정된 시간만큼 대기한다.
	 */
	protected void waitBatch() {
		LOG.debug(new StringBuilder("Execute Wait for :: ")
		                .append(JexSystem.isDebugMode())
		                .append("::")
		                .append(_nDebugWait)
		                .toString());
		// Waits only in debug mode and for at least 1 ms. wait releases the monitor, so concurrent
		// batches wait independently, and an interrupt is swallowed.
		if (! JexSystem.isDebugMode()) {
			return;
		}
		if (_nDebugWait >= 1) {
			synchronized (this) {
				try {
					LOG.debug(new StringBuilder("Execute Wait for :: ")
					                .append(_nDebugWait)
					                .toString());
					this.wait(_nDebugWait);
				} catch (Throwable t) {;}
			}
		}
	}

	/**
	 * 배치 종료 상태를 보고한다.
	 *
	 *
	 */
	protected void processResultMessage(JexBatchInfo info) {
		info.setState(JexState.WAITING);

		processState(info, true);
	}

	/**
	 * 배치 상태를 보고 처리한다.
	 * @param info info
	 * @param checkLost Batch Lost 수집 여부
	 */
	protected void processState(JexBatchInfo info, boolean checkLost) {
		// Sends BS002 under BATCHMGNT. Connection errors and error responses are logged, not
		// thrown; when checkLost is set they queue the request for resend.
		JSONObject request = JexAgentUtil.createJSON("BATCHMGNT", "BS002");

		BatchClientUtil.toJSONData(info, request);

		try {
			AgentClientConnection conn = AgentClientConnection.createConnection();
			JSONObject response = conn.execute(request);
			if (JexAgentUtil.isError(response)) {
				if (checkLost) {
					JexBatchInfoLostData.getInstance().addData(request);
				}
				if (LOG.isError()) {
					LOG.error(new StringBuilder("상태 보고중 오류!! : ")
							.append(JexAgentUtil.getErrorCode(response))
							.append(" :: ")
							.append(JexAgentUtil.getErrorMessage(response))
							.toString());
				}
			}
		} catch (Throwable t) {
			if (checkLost) {
				JexBatchInfoLostData.getInstance().addData(request);
			}

			if (LOG.isError()) {
				LOG.error("상태 보고중 오류!! : ", t);
			}
		}
	}


	protected void addDuplication(JexBatchInfo info) throws JexException {
		if (info == null) {
			return;
		}
		// Check and put happen under one lock, so two threads cannot register the same id.
		synchronized (_pool) {
			if (_pool.get(info.getId()) != null) {
				throw new JexException("Duplication Running");
			}
			_pool.put(info.getId(), info);
		}
	}
	protected void removeDuplication(JexBatchInfo info) {
		if (info == null) {
			return;
		}
		synchronized (_pool) {
			// The identity check keeps a rejected duplicate from removing the running entry.
			if (_pool.get(info.getId()) == info) {
				_pool.remove(info.getId());
			}
		}
	}
}
