package dataWarehousingTools;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file in the configuration's log directory, named prefix + date and time + ".log".
 */
public class LogFile {

	private PrintWriter writer;
	private SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public LogFile(Configuration configuration, String prefix) {

		String fileName = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".log";
		try {
			writer = new PrintWriter(new FileWriter(
					Paths.get(configuration.getLogDirectory(), fileName).toFile(), true));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Each message is flushed at once, so it is kept even when the program ends in System.exit.
	public void logMessage(String message) {
		if (writer != null) {
			writer.println(timeStamp.format(new Date()) + " " + message);
			writer.flush();
		}
	}

	public void Close() {
		if (writer != null) {
			writer.close();
		}
	}
}
