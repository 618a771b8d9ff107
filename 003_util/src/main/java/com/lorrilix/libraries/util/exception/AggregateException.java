package com.lorrilix.libraries.util.exception;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This exception can aggregate other exceptions.<br>
 *
 */
public class AggregateException extends RuntimeException
{
  private static final long serialVersionUID = 216450300775804832L;

  /**
   * Holds the causes in insertion order, which is the order getMessage numbers them. getCauses
   * returns this list itself, so callers can change it.
   */
  private final List<Throwable> causes = new ArrayList<>();

  /**
   * @return the causes of the current aggregated exception
   */
  public List<Throwable> getCauses()
  {
    return causes;
  }

  /**
   * Create a new AggregateException.
   * @param message the detail message, can be null. Used for {@link #getMessage()} if
   *                only one cause is added.
   */
  public AggregateException(String message)
  {
    // Starts with no causes. With one added cause getMessage still returns this message; a second
    // cause switches it to the combined report.
    super(message);
  }

  /**
   * Create a new AggregateException with the cause.
   * @param cause can be null
   * @see #addCause(Throwable)
   */
  public AggregateException(Throwable cause)
  {
    super(cause);
    // Unless null, also counted as the first aggregated cause, so a single further addCause makes
    // getMessage list both.
    if (cause != null)
    {
      addCause(cause);
    }
  }

  /**
   * Create a new AggregateException with the cause.
   * @param message the detail message, can be null. Used for {@link #getMessage()} if
   *                only one cause is added.
   * @param cause can be null
   * @see #addCause(Throwable)
   */
  public AggregateException(String message, Throwable cause)
  {
    super(message, cause);
    if (cause != null)
    {
      addCause(cause);
    }
  }

  /**
   * Adds another cause, should not null.
   * @param cause
   * @return the current aggregated exception for chaining
   */
  public AggregateException addCause(Throwable cause)
  {
    causes.add(cause);
    return this;
  }

  /**
   * If there is more than one cause, returns
   * <pre>{@code
   *  "n exceptions have been thrown:" +
   *  1) Exception 1/n:
   *  message of cause 1
   *
   *  2) Exception 2/n:
   *  message of cause 2
   *  ...
   * }</pre>
   * @return the detail message
   */
  @Override
  public String getMessage()
  {
    // Zero or one cause keeps the standard message. Three causes give the header "3 exceptions
    // have been thrown:" followed by the blocks 1/3, 2/3 and 3/3.
    if (causes.size() > 1)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("")
          .append(causes.size())
          .append(" exceptions have been thrown:\n");

      for (int nCause = 0; nCause < causes.size(); ++nCause)
      {
        sb.append(nCause + 1)
            .append(") Exception ")
            .append(nCause + 1)
            .append("/")
            .append(causes.size())
            .append(":\n");

        Throwable childException = causes.get(nCause);

        sb.append(childException.getMessage());

        // avoid nested cause loops by storing visited causes and stopping if already encountered
        Set<Throwable> alreadyLogged = new HashSet<>();
        // Follows each child's cause chain until null or a repeat. The set is created anew per
        // child, so a cause shared by two children is printed under each.
        for (Throwable causeOfChild = childException.getCause();
             causeOfChild != null && alreadyLogged.add(causeOfChild);
             causeOfChild = causeOfChild.getCause()
        )
        {
          sb.append("\nCaused by: ")
              .append(causeOfChild.getMessage());
        }

        sb.append("\n\n");
      }

      return sb.toString();
    }
    else
    {
      return super.getMessage();
    }
  }
}
