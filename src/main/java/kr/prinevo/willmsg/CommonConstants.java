package kr.prinevo.willmsg;

/*
 * Common constants.
 * */
public interface CommonConstants {

	static final String HOST = "http://portal.example";
	static final String LOGTAG = "will";
	
	/**
	 * For FCM Service
	 */
	static final String SENDER_ID = "YOUR_SENDER_ID";
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Max image upload size
	 */
	static final long MAX_UPLOAD_SIZE = 1024 * 1024 * 10;


}
