package hiro.yoshioka.wolfdbmanager;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * The program's commons-logging log (see commons-logging.properties): each line also goes to the
 * log view.
 */
public class ViewLog extends SimpleLog {
	public ViewLog(String name) {
		super(name);
	}

	@Override
	protected void log(int type, Object message, Throwable t) {
		super.log(type, message, t);
		Application.appendLog(String.valueOf(message));
	}
}
