/*
 * Holds one lazily started daemon thread per program that owns each open connection's transaction
 * and runs requests, either queued and taken in arrival order on that thread or at once on the
 * caller's thread. connect builds the transaction class from the URL's database type and caches
 * it; disconnect closes and removes it and clears the connection's resources. Resource listeners
 * hear of each disconnect and of each request that fires a resource change.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh.domino.DominoTransactionSQL;
import hiro.yoshioka.sdh.evernote.EvernoteTransactionSQL;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.PostgresTransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The one server of the program: it holds the open connections and runs queued requests in
 * order on its own thread.
 */
public class SQLServerThread extends Thread {
	private static final Log fLogger = LogFactory.getLog(SQLServerThread.class);
	/**
	 * Created and started on the first call to getSQLServer, under that method's lock.
	 */
	private static SQLServerThread server;

	private BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
	/**
	 * Keyed by identity, since ConnectionProperties does not override equals or hashCode.
	 */
	private Map<ConnectionProperties, ITransactionSQL> transactions = new ConcurrentHashMap<ConnectionProperties, ITransactionSQL>();
	private ConnectionSettingBean connectionSettingBean = new ConnectionSettingBean();
	/**
	 * Copy-on-write lets listeners be added while fireResourceChanged iterates.
	 */
	private List<Consumer<ConnectionProperties>> listeners = new CopyOnWriteArrayList<Consumer<ConnectionProperties>>();

	private SQLServerThread() {
		super("SQLServerThread");
		// As a daemon thread it does not keep the program alive at exit.
		setDaemon(true);
	}

	public static synchronized SQLServerThread getSQLServer() {
		if (server == null) {
			server = new SQLServerThread();
			server.start();
		}
		return server;
	}

	public void run() {
		// A failing request is logged inside runNowThisRequest, so the loop goes on; only an
		// interrupt while waiting ends it.
		while (true) {
			try {
				runNowThisRequest(queue.take());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Runs the request at once, on the caller's thread.
	 * @return whether it succeeded; a failure is logged
	 */
	public static boolean runNowThisRequest(Request req) {
		try {
			return req.run(getSQLServer());
		} catch (Exception e) {
			fLogger.error(req.getClass().getSimpleName() + ": " + e.getMessage(), e);
			return false;
		}
	}

	/** Queues the request for the server's thread. */
	public static void putRequest(Request req) {
		getSQLServer().queue.add(req);
	}

	/** The connection's transaction while it is connected, else null. */
	public ITransactionSQL getTransactionSQL(ConnectionProperties prop) {
		return transactions.get(prop);
	}

	public ConnectionSettingBean getConnectionSettingBean() {
		return connectionSettingBean;
	}

	public ITransactionSQL connect(ConnectionProperties prop) throws Exception {
		ITransactionSQL sql = transactions.get(prop);
		// Only the first call for a connection opens it; later calls reuse the cached transaction.
		// If sql.connect throws, nothing is cached and the connection is not marked connected.
		if (sql == null) {
			switch (prop.getDatabaseType()) {
			case DOMINO:
				sql = new DominoTransactionSQL(prop);
				break;
			case EVERNOTE:
				sql = new EvernoteTransactionSQL(prop);
				break;
			// Any type other than the two named ones is treated as Postgres.
			default:
				sql = new PostgresTransactionSQL(prop);
			}
			sql.connect();
			transactions.put(prop, sql);
			prop.setConnected(true);
		}
		return sql;
	}

	public void disconnect(ConnectionProperties prop) {
		ITransactionSQL sql = transactions.remove(prop);
		if (sql != null) {
			sql.close();
		}
		// Runs even when nothing was open, so the node's state and listeners are reset either way.
		prop.setConnected(false);
		prop.setDBRootResource(null);
		fireResourceChanged(prop);
	}

	/** The listener hears of each connection whose resources changed. */
	public void addResourceListener(Consumer<ConnectionProperties> listener) {
		listeners.add(listener);
	}

	void fireResourceChanged(ConnectionProperties prop) {
		// Listeners run on the calling thread, in the order they were added.
		for (Consumer<ConnectionProperties> l : listeners) {
			l.accept(prop);
		}
	}
}
