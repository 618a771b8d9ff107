package com.lorrilix.libraries.util.exception;

/**
 * Interface for an aggregator for exceptions.
 */
public interface ExceptionAggregator
{
  /**
   * Aggregates an exception to another one.
   * aggregatedException may be
   * <ul>
   * <li>null,</li>
   * <li>an arbitrary exception (e.g. an IOException, RuntimeException or more indirect an AggregateException),</li>
   * <li>an arbitrary exception with null cause or not null cause..</li>
   * </ul>
   * If the aggregatedException is not null, the type of the result can depend on the type of aggregatedException.
   * The cause of the new aggregatedException should become newException.
   * @param newException the new Exception (another exception shall be included).
   *                     Must not be null, because of precondition violations is not a good idea.
   * @param aggregatedException the Exception to include newException. Can be null.
   * @return the result
   */
  RuntimeException aggregate(RuntimeException newException, Throwable aggregatedException);
}
