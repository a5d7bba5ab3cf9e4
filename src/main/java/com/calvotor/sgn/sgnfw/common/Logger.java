/*
 * Provides two separate logging paths. LogFile opens a file once, and after that each Log call
 * appends the message as a line and flushes it at once. Log does nothing until a LogFile call has
 * succeeded. SaveLogs instead runs logcat to dump the device's current log buffer into a
 * timestamped file on external storage.
 */
package com.calvotor.sgn.sgnfw.common;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class Logger {

	private static final String	TAG = "Logger";
	private static final String	SGN_LOGFILE_NAME = "_sgn_default.log";

	private FileWriter fileWriter_ = null;
	private BufferedWriter bufferedWriter_ = null;

	public Logger()
	{
	}

	public void Log(String message)
	{
		if (bufferedWriter_ != null)
		{
			try {
				bufferedWriter_.write(message);
				bufferedWriter_.newLine();
				bufferedWriter_.flush();
				fileWriter_.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void LogFile(String filename)
	{
		// Only the first successful call opens a file, and later calls with a different name are
		// ignored. FileWriter(filename) truncates any existing file.
		if (bufferedWriter_ == null) {
			try {
				fileWriter_ = new FileWriter(filename);
				bufferedWriter_ = new BufferedWriter(fileWriter_);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ===============================================

	public void SaveLogs()
	{
		try
		{
			// 日付の取得
			Calendar calendar = Calendar.getInstance();
			// The pattern gives eight date digits, an underscore and six time digits, and this
			// text becomes the start of the file name.
			CharSequence timestamp = DateFormat.format("yyyyMMdd_HHmmss",  calendar);

			// 出力ファイル名
			String logfilepath = Environment.getExternalStorageDirectory() + "/" + timestamp + SGN_LOGFILE_NAME;

			// 端末自身のログを出力
			ArrayList<String> procList = new ArrayList<String>();
			{
				procList.add("logcat");
				// -d dumps the buffer and exits, -v time prefixes each line with its time, and -f
				// writes the output to the named file instead of stdout.
				procList.add("-d");
				procList.add("-v");
				procList.add("time");				// 日付も表示
				procList.add("-f");
				procList.add(logfilepath);
			}
			// exec starts logcat without waiting for it, so the file may still be written after
			// SaveLogs returns, and logcat's own errors are not checked here.
			Runtime.getRuntime().exec(procList.toArray(new String[procList.size()]));
			Log.d(TAG, "SaveLogs");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
