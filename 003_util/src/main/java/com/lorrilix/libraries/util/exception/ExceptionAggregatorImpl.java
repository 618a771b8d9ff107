/*
 * Merges a new runtime exception into an earlier one: with none, the new one is returned itself;
 * an existing AggregateException gains it as a cause; any other throwable is wrapped in a fresh
 * AggregateException first.
 */
package com.lorrilix.libraries.util.exception;

/**
 * Collects exceptions into an {@link AggregateException}.<br>
 *
 */
public class ExceptionAggregatorImpl implements ExceptionAggregator
{
  @Override
  public RuntimeException aggregate(RuntimeException newException, Throwable aggregateException)
  {
    RuntimeException result;
    if (aggregateException == null)
    {
      result = newException;
    }
    else if (aggregateException instanceof AggregateException)
    {
      result = (AggregateException) aggregateException;
      ((AggregateException) result).addCause(newException);
    }
    else
    {
      // The constructor records the wrapped throwable as the first cause, so adding the new one
      // gives two causes and a listing message.
      result = new AggregateException(aggregateException);
      ((AggregateException) result).addCause(newException);
    }

    return result;
  }
}
