package com.lorrilix.libraries.util.common;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simply way to make a speed test. Prints a log message with the
 * required time.
 */
public abstract class Timer {

	private static final Logger logger = Logger.getLogger(Timer.class.getName());

	private final static AtomicLong counter = new AtomicLong();
	
	private final String name;
	
	private int time;
	
	/**
	 * Method for quick an easy speed test of methods/callables.
	 * 
	 * @param <V> the return type of the callable.
	 * @param callable  the callable to test: <pre>
    	// Run a method of the util class.
    	int result = Timer.start(new Callable&lt;Integer&gt;() {
			&#64;Override
			public Integer call() throws Exception {
				return xy();
			}
		});
		</pre>
	 * @return the value of the callable.
	 * @throws Exception if the callable throws a checked Exception.
	 */
	public static <V> V start(final Callable<V> callable) throws Exception {
		// The shared atomic counter gives each anonymous timer a distinct name, e.g. Timer1,
		// Timer2.
		String name = new StringBuilder("Timer").append(counter.incrementAndGet()).toString();
		return new Timer(name) {
			@Override
			public Object run() throws Exception {
				return callable.call();
			}
		}.start();
	}

	/**
	 * A timer to measure required time of statements.
	 * 
	 * @param name the name of the timer.
	 */
	public Timer(String name) {
		this.name = name;
	}
	
	/**
	 * Starts the timer and returns the run's return value.
	 * @return the return value of {@link #run()}.
	 * 
	 * @throws InvocationTargetException if the run threw an exception.
	 *  
	 *  @see #run()
	 */
	@SuppressWarnings("unchecked")
	public <T> T start() throws InvocationTargetException {
		long t0 = System.currentTimeMillis();
		Object result = null;
		Exception error = null;
		try {
			result = run();
		} catch (Exception e) {
			error = e;
		} finally {
			// Set in finally so the elapsed time is recorded even when run() fails.
			time = (int)(System.currentTimeMillis() - t0);
		}
		
		// Logged before any rethrow, so failed runs are timed and logged too.
		logger.log(Level.INFO, toString());
		if (error != null) {
			// Runtime exceptions are wrapped as well as checked ones; the original is the cause.
			throw new InvocationTargetException(error);
		} else {
			return (T) result;
		}
	}
	
	/**
	 * This method should be implemented. The method would be return type &lt;T&gt;
	 * which is unknown to a timer-subclass. 
	 * @return the data type return by the run-method.
	 * @throws Exception an exception thrown while running.
	 * 
	 * @see #start()
	 */
	abstract public Object run() throws Exception;
	
	/**
	 * Returns the required time.
	 * @return the required time in ms.
	 */
	public int time() {
		return time;
	}
	
	@Override
	public String toString() {
		String msg = name + " done in ";
		// Only above 1000 ms is seconds used: 1500 prints "1.5s", 1000 prints "1000ms".
		if (time > 1000) {
			msg += (time/1000.0f) + "s";
		} else {
			msg += time + "ms";
		}
		return msg;
	}
}
