package com.telbetix.as400.telbetix.connector;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.telbetix.telbetix.connector.fun.FUN;

import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * This class uses {@link com.ibm.as400.access.ProgramCall} to communicate with
 * JAJAC0 and creates a bidirectional {@link com.telbetix.as400.telbetix.connector.QueueHandler} 
 * to interact with 
 * 
 * <ul>
 * <li>{@link TelbetixConnectionHandler#writeToQueue(java.lang.String)} write a <tt>fun</tt></li>
 * <li>{@link TelbetixConnectionHandler#readFromQueue()} read the related <tt>xml</tt></li>
 * </ul>
 * 
 * The interaction with the related message queue is the responsibility
 * of {@link QueueHandler}.
 * 
 */
public class TelbetixConnectionHandler {

	private static final String DEFAULT_LIBRARIES = "*LIBL";
	private static final String DEFAULT_PROGRAM = "JAJAC0";
	private String server;
	private String user;
	private String password;
	private String env;
	/**
	 * The AS400 system used for the program call and the queue handler
	 */
	private AS400 as400;
	private QueueHandler queueHandler;
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(TelbetixConnectionHandler.class.getName());

	/**
	 * Stores the xml response from the {@linkplain #setEnv(java.lang.String) environment change} 
	 */
	private String responseFromChangeEnv;

	/**
	 * When null, the CCSID of the system is used; see getCalculateCCSID.
	 */
	private Integer CCSID;

	/**
	 * Seconds allowed to JAJAC0 for each connect and disconnect call.
	 */
	private static final int PROGRAM_CALL_TIME_OUT = 30;
	/**
	 * The version of this client, used togheter with <p>{@link TelbetixConnectionHandler#CHG_ENV_FUNCTION_STRING}
	 */
	private static final String VERSION = "V4R1M151024";

	/**
	 * Constant used in {@link TelbetixConnectionHandler#createParameterList(String[])} and
	 * {@link TelbetixConnectionHandler#createAS400Texts()}. <br/>
	 *
	 * <ol>
	 * <li>Applicazione {@link #CREATION_PARAMS}[0] = JA</li>
	 * <li>Datastruttura {@link #CREATION_PARAMS}[1] = DATSES</li>
	 * <li>Modo {@link #CREATION_PARAMS}[2] = CON</li>
	 * <li>Macro {@link #CREATION_PARAMS}[3] = MAS</li>
	 * <li>Key Telbetix {@link #CREATION_PARAMS}[4] = vuoto</li>
	 * <li>Utente {@link #CREATION_PARAMS}[5] = vuoto</li>
	 * <li>FUN {@link #CREATION_PARAMS}[6] = vuoto</li>
	 * <li>Risposta {@link #CREATION_PARAMS}[7] = vuoto</li>
	 * <li>Servizi {@link #CREATION_PARAMS}[8] = vuoto</li>
	 * </ol>
	 *
	 */

	private static final String[] CREATION_PARAMS = {
			String.format("%1$-10s", "JA"), //
			String.format("%1$-10s", "DATSES"), //
			String.format("%1$-10s", "CON"), //
			String.format("%1$-10s", "MAS"), //
			String.format("%1$-15s", ""), //
			String.format("%1$-15s", ""), //
			String.format("%1$-512s", ""), //
			String.format("%1$-128s", ""), //
			String.format("%1$-62s", "") };

	/**
	 * <ul>
	 * <li>Constant used in {@link #disconnect()}</li>
	 * </ul>
	 */
	private static final String[] DESTRUCTION_PARAMS_TEMPLATE = Arrays
			.copyOf(CREATION_PARAMS, CREATION_PARAMS.length);
	static {
		// The same parameters as for creation, with mode DIS in place of CON.
		DESTRUCTION_PARAMS_TEMPLATE[2] = String.format("%1$-10s", "DIS");
	}
	/**
	 * JAJAC0 program path name
	 */
	private static final QSYSObjectPathName PROGRAM_PATH_NAME = new QSYSObjectPathName(DEFAULT_LIBRARIES, DEFAULT_PROGRAM, "PGM");
	/**
	 * The string made by 256 zeroes. Used in {@link TelbetixConnectionHandler#CHG_ENV_FUNCTION_STRING}
	 */
	private static final String TWO_HUNDRED_AND_FIFTY_SIX_ZEROS;
	static {
		TWO_HUNDRED_AND_FIFTY_SIX_ZEROS = String.format("%0" + String.valueOf(256) + "d", 0);
	}
	/**
	 * <ul>
	 * <li>Used in {@link #changeEnvironment(QueueHandler)} 
	 * <li> The {0} and {1} placeholders are replaced with a {@link MessageFormat} call 
	 * </ul>
	 */
	private static final String CHG_ENV_FUNCTION_STRING;
	static {
		
	StringBuilder builder = new StringBuilder();
	builder.append("C(COL;CHG;) ");
	// MessageFormat treats an apostrophe as quoting, so one in the user or env alters the text
	// produced.
	builder.append("1(IU;{0};{1}) "); // user and env
	builder.append("P(").append(TWO_HUNDRED_AND_FIFTY_SIX_ZEROS).append(") "); // 256 zeros
	builder.append("INPUT(<UITelbetix><Setup><LO version=\"").append(VERSION).append("\"></LO></Setup></UISmeup>)");
		
		
		CHG_ENV_FUNCTION_STRING = builder.toString();
	}

	/**
	 * The queue names come from the session id, so the id must be set before init.
	 */
	private QueueHandler buildQueueHandler(String sessionId) {
		QueueHandler qh = new QueueHandler();
		qh.setAs400(as400);
		qh.setId(sessionId);
		qh.init();
		return qh;
	}

	/**
	 * If it's not possible to procede in the environment creation an exeption <i>MUST</i> be thrown
	 * 
	 * @param handler
	 * @throws CommunicationException
	 */
	private void changeEnvironment(QueueHandler handler) throws CommunicationException {
		// Runs on the new session's queues before connect returns. Its response is kept for
		// getMetaData.
		Request request = new Request() ;
		Object[] arguments =
				new Object[] {
			getUser() ,getEnv()
		};
		request.setFun( MessageFormat.format(CHG_ENV_FUNCTION_STRING, arguments)) ; 
		handler.writeToQueue(request);
		setResponseFromChangeEnv(handler.readFromQueue(request)); 		
	}

	/**
	 * Create the connection to the server.
	 *
	 * @throws ConnectionException
	 */

	public void connect() throws ConnectionException {
		// A second connect on a live handler is refused. disconnect clears queueHandler, which
		// allows connecting again.
		if (null != queueHandler)
		{
			throw new ConnectionException("Handler already connected");
		}
		try {
			// A new AS400 object is created on every connect.
			init();
			ProgramParameter[] programParameters;
			programParameters = createParameterList(CREATION_PARAMS);
			ProgramCall call = createCall(programParameters);
			call.setTimeOut(PROGRAM_CALL_TIME_OUT);
			boolean exitStatus = call.run();
			if (exitStatus == false) {
				disconnect();
				throw new Exception("Program call to: " + DEFAULT_PROGRAM + " failed");
			} else {
				// The services parameter (index 8, 62 chars) is decoded with the same CCSID used
				// to send it.
				AS400Text textConverter = new AS400Text(CREATION_PARAMS[8].length(), this.getCalculateCCSID());
				String outputData = textConverter.toObject(
						call.getParameterList()[8].getOutputData()).toString();
				// the session id is returned in the services parameter
				String sessionId = outputData.substring(30, 36) ;
				// The six-char id taken from positions 30-35 names this session's queues and is
				// sent back on disconnect.
				queueHandler = buildQueueHandler(sessionId) ; 
				LOGGER.finest(printParameterList(call.getParameterList()));
						
				// Without an env no change is made, and the change response stays null.
				if(null != getEnv()) {
					try {
						changeEnvironment(queueHandler);
					} catch (CommunicationException ex) {
						disconnect();
						throw new ConnectionException(ex);
					} catch (Exception ex) {
						disconnect();
						throw new ConnectionException(ex);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure tears the session down if its queues were built. If they were not,
			// disconnect returns at once.
			disconnect();
			throw new ConnectionException(ex);
		} finally {
			// The command service is dropped whether or not connect worked.
			as400.disconnectService(
					AS400.COMMAND
			) ;

		}
	}

	/**
	 * Initialize the parameteres passed to the {@link #createCall(ProgramParameter[])} method
	 *
	 *
	 * @return an array of AS400Text
	 */
	private AS400Text[] createAS400Texts() {
		// Each text is sized to its parameter's padded length, for example 10 for JA and 512 for
		// FUN.
		AS400Text[] txts = new AS400Text[CREATION_PARAMS.length];
		int i = 0;
		int ccsid = getCalculateCCSID();
		for (String param : CREATION_PARAMS) {
			txts[i] = new AS400Text(param.length(), ccsid);
			i++;
		}
		return txts;
	}
	/**
	 *
	 * @param programParameters
	 * @return
	 * @throws PropertyVetoException 
	 */
	private ProgramCall createCall(ProgramParameter[] programParameters) throws PropertyVetoException {
		ProgramCall call = new ProgramCall();
		call.setSystem(as400);
		call.setProgram(PROGRAM_PATH_NAME.getPath());
		call.setParameterList(programParameters);
		return call;
	}
	/**
	 * fills an array of parameters with the input parameters given, converted
	 * to byte arrays
	 *
	 * @param params
	 * @return an array with one program parameter for each given parameter
	 */
	private ProgramParameter[] createParameterList(String[] params) {
		// Each parameter is sent as input, with an output length equal to its padded length.
		ProgramParameter[] programParameters = new ProgramParameter[params.length];
		int i = 0;
		// Lengths come from CREATION_PARAMS, so params must match them position by position.
		AS400Text[] texts = createAS400Texts();
		for (String param : params) {
			programParameters[i] = new ProgramParameter(texts[i].toBytes(param), param.length());
			i++;
		}
		return programParameters;
	}

	public void disconnect() throws ConnectionException {
		// Without a session there is nothing to close. This also holds when connect failed before
		// the queues existed.
		if (null == queueHandler) {
			return;
		}
		// the session id replaces positions 35-40 of the FUN parameter
		String destructionText =
				DESTRUCTION_PARAMS_TEMPLATE[6].substring(0, 35) +
				queueHandler.getId() + DESTRUCTION_PARAMS_TEMPLATE[6].substring(41); 
		ProgramParameter[] programParameters;
		// The result is 35 blanks, the 6-char id, then 471 blanks, for 512 in all. An id of
		// another length would change the FUN length.
		programParameters = createParameterList(DESTRUCTION_PARAMS_TEMPLATE);
		
		try {
			// These bytes replace the blank FUN slot taken from the template.
			programParameters[6].setInputData(new AS400Text(destructionText.length(), getCalculateCCSID()).toBytes(destructionText));
			ProgramCall call = createCall(programParameters);
			call.setTimeOut(PROGRAM_CALL_TIME_OUT);
			call.run();
		
			// Cleared only after the call ran. If something throws, queueHandler stays set and a
			// later disconnect tries again.
			queueHandler = null ;  
		} catch (Exception ex) {
			throw new ConnectionException(ex);
		} finally {
			// All services are dropped even when the call failed.
			as400.disconnectAllServices();
		}
		
		
	}

	/**
	 * @return the CCSID
	 */
	public Integer getCCSID() {
		return CCSID;
	}
	/**
	 * @return the env
	 */
	public String getEnv() {
		return env;
	}
	/**
	 * @return the password
	 */
	private String getPassword() {
		return password;
	}
	/**
	 * @return the responseFromChangeEnv
	 */
	public String getResponseFromChangeEnv() {
		return responseFromChangeEnv;
	}
	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * Creates a new as400 object for the configured server and user.
	 */
	private void init() throws PropertyVetoException {
		as400 = new AS400(getServer());
		as400.setUserId(getUser());
		as400.setPassword(getPassword());
		if (null != getCCSID()) {
			as400.setCcsid(getCCSID());
		}
		// use separate threads when making connections to the servers
		as400.setThreadUsed(true);
	}

	/**
	 * @return the CCSID. If the value is not set explicitly the CCSID of the as400 object is returned
	 */
	private Integer getCalculateCCSID() {
		// Null only when no CCSID was set and init has not run.
		Integer ccsid = getCCSID();
		if( null == ccsid && null != as400) {
			ccsid = as400.getCcsid();
		} 
		return ccsid;
	}
	/**
	 * This method is for debugging purpose.
	 *
	 * @param programParameters
	 */
	private String printParameterList(ProgramParameter[] programParameters) {
		String text = "{";
		for(int i = 0; i < programParameters.length; i++) {
			ProgramParameter programParameter = programParameters[i];
			text +=  "{" + new AS400Text(programParameter.getOutputData().length, getCalculateCCSID()).toObject(programParameter.getOutputData()) + "}" ;
			if (i < (programParameters.length - 1)) {
				text+= ", ";
			}
		}
		return text + "}";
	}
	/**
	 * Read an <tt>xml</tt> from the queue via {@link QueueHandler}
	 *
	 * @return
	 */
	@Deprecated
	public String readFromQueue() throws CommunicationException {
		Request request = new Request() ;
		FUN fun = new FUN() ;
		request.setFunAsObject(fun);
		return queueHandler.readFromQueue(request);
	}
	public String readFromQueue(Request request) throws CommunicationException {
		return queueHandler.readFromQueue(request) ; 
	}
	/**
	 * @param CCSID the CCSID to set
	 */
	public void setCCSID(Integer CCSID) {
		this.CCSID = CCSID;
	}

	/**
	 * @param env the env to set
	 */
	public void setEnv(String env) {
		this.env = env;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @param responseFromChangeEnv the responseFromChangeEnv to set
	 */
	private void setResponseFromChangeEnv(String responseFromChangeEnv) {
		this.responseFromChangeEnv = responseFromChangeEnv;
	}

	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * This method create a {@link Request} object over a funString 
	 * and writes it to the queue.
	 * 
	 * @deprecated use {@link #writeToQueue(com.telbetix.as400.telbetix.connector.Request) }
	 * 
	 * @param fun
	 * @throws CommunicationException
	 */
	@Deprecated
	public void writeToQueue(String fun) throws CommunicationException {
		Request request = new Request() ;
		request.setFun(fun);
		// Needs a connected handler, since queueHandler is null before connect and after
		// disconnect.
		queueHandler.writeToQueue(request);

	}

	public void writeToQueue(Request request) throws CommunicationException {
		queueHandler.writeToQueue(request);
	}
 
	/**
	 * Needs a connected handler, since queueHandler is null before connect and after disconnect.
	 */
	public Logger getLogger() {
		return queueHandler.getLogger() ;
	}

	/**
	 * Needs a connected handler. A logger set here is lost on disconnect along with the queue
	 * handler.
	 */
	public void setLogger(Logger logger) {
		queueHandler.setLogger(logger) ;
	}
	
}
