/*
 * Each write helper maps to one of three levels and calls the single abstract log method, and
 * exceptions go to the debug level as stack-trace text.
 */
package com.fensalor.print;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public abstract class LogWriter {
	/**
	 * 上位のアプリケーション側に通知
	 */
	public static final int LEVEL_STATUS	= 0;     // 上位のアプリケーション側に通知
	/**
	 * 管理者に通知
	 */
	public static final int LEVEL_LOG	= 1;     // 管理者に通知
	/**
	 * 開発者に通知
	 */
	public static final int LEVEL_DEBUG	= 2;     // 開発者に通知


	public void writeStatus(String exp) {
		log(LEVEL_STATUS, exp);
	}

	public abstract void log(int level, String message);


	public void writeException(Exception e) {
		writeDebugLog(getExceptionMessage(e));
	}

	public void writeDebugLog(String exp) {
		log(LEVEL_DEBUG, exp);
	}


	public String getExceptionMessage(Exception e) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter out =  new PrintWriter(new OutputStreamWriter(bout));

		e.printStackTrace(out);

		// The flush must come before toByteArray or buffered text would be missing; the bytes are
		// decoded with the platform default charset, the same one OutputStreamWriter used.
		out.flush();
		out.close();
		return new String(bout.toByteArray());
	}

	public void writeLog(String exp) {
		log(LEVEL_LOG, exp);
	}
}
