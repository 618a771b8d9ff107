package com.lorrilix.libraries.util.property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A single registry that gives any object bound-property events without it owning a
 * PropertyChangeSupport. A target stays strongly referenced until its last listener is removed.
 */
public class PropertyChangeManager
{
    private final static PropertyChangeManager instance = new PropertyChangeManager();

    /**
     * Keyed by identity, so beans whose equals or hashCode change with their properties still find
     * their entry, and equal beans get separate listeners. All access to the map is guarded by
     * locking on the map itself.
     */
    private final Map<Object, PropertyChangeSupport> propertyChangeSupports =
        new IdentityHashMap<Object, PropertyChangeSupport>();

    /**
     * The constructor of the class.
     */
    private PropertyChangeManager()
    {
        // do nothing
    }

    /**
     * Get the one and only instance of the class.
     * 
     * @return The one and only instance of the class.
     */
    public static PropertyChangeManager getInstance()
    {
        return instance;
    }

    /**
     * The support is created lazily with the target as the event source. Locks are reentrant, so
     * callers already holding the map lock may call this.
     */
    private PropertyChangeSupport getPropertyChangeSupport(Object target)
    {
        PropertyChangeSupport changeSupport;
        synchronized (propertyChangeSupports)
        {
            changeSupport = propertyChangeSupports.get(target);

            if (changeSupport == null)
            {
                changeSupport = new PropertyChangeSupport(target);
                propertyChangeSupports.put(target, changeSupport);
            }
        }

        return changeSupport;
    }

    /**
     * Add a listener for all properties of the specified target.
     * 
     * @param target the bean to be observed
     * @param listener the event listener
     */
    public void addPropertyChangeListener(Object target, PropertyChangeListener listener)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = getPropertyChangeSupport(target);
            changeSupport.addPropertyChangeListener(listener);
        }
    }

    /**
     * Remove a listener for all properties from the specified target.
     * 
     * @param target the bean to be observed
     * @param listener the event listener
     */
    public void removePropertyChangeListener(Object target, PropertyChangeListener listener)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.removePropertyChangeListener(listener);

                // Drops the entry once nothing listens, so the map no longer holds the target.
                // This must run with the map lock held.
                cleanup(target, changeSupport);
            }
        }
    }

    private void cleanup(Object target, PropertyChangeSupport changeSupport)
    {
        // Listeners for a named property are returned wrapped in PropertyChangeListenerProxy, so
        // an entry with only named listeners is kept.
        PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
        if (listeners.length == 0)
        {
            propertyChangeSupports.remove(target);
        }
    }

    /**
     * Just for debugging purpose to find when an observer was not removed.
     */
    public void printListeners()
    {
        System.out.println("PropertyChangeManager: registered listeners:");
        synchronized (propertyChangeSupports)
        {
            for (Object key : propertyChangeSupports.keySet())
            {
                PropertyChangeSupport changeSupport = propertyChangeSupports.get(key);
                for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners())
                {
                    System.out.printf("Registered listener '%s' for object '%s'.", listener, key);
                    System.out.println();
                }
            }
        }
    }

    /**
     * Returns an empty array, never null, when the target has no entry.
     */
    public PropertyChangeListener[] getPropertyChangeListeners(Object target)
    {
        PropertyChangeListener[] result;
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                result = changeSupport.getPropertyChangeListeners();
            }
            else
            {
                result = new PropertyChangeListener[0];
            }
        }

        return result;
    }

    /**
     * Add a PropertyChangeListener for a specific property.
     * 
     * @param target the bean to be observed
     * @param propertyName The name of the property to listen on.
     * @param listener the PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(Object target, String propertyName,
        PropertyChangeListener listener)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = getPropertyChangeSupport(target);
            changeSupport.addPropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Remove a PropertyChangeListener for a specific property.
     * 
     * @param target the bean to be observed
     * @param propertyName The name of the PropertyChangeListener to remove.
     * @param listener The PropertyChangeListener to be removed.
     */
    public void removePropertyChangeListener(Object target, String propertyName,
        PropertyChangeListener listener)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.removePropertyChangeListener(propertyName, listener);
                cleanup(target, changeSupport);
            }
        }
    }

    public PropertyChangeListener[] getPropertyChangeListeners(Object target, String propertyName)
    {
        PropertyChangeListener[] result;
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                result = changeSupport.getPropertyChangeListeners(propertyName);
            }
            else
            {
                result = new PropertyChangeListener[0];
            }
        }

        return result;
    }

    /**
     * Report a bound property update to any registered listeners. No event is fired if old and new
     * are equal and non-null.
     * <p>
     * This is merely a convenience wrapper around the more general firePropertyChange method that
     * takes PropertyChangeEvent value.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    public void firePropertyChange(Object target, String propertyName, Object oldValue,
        Object newValue)
    {
        // With no entry, nothing is fired and no support is created. Listeners run while the map
        // lock is held. They may add or remove listeners on the same thread, but other threads
        // using the manager wait until they return.
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Report a bound property update to any registered listeners.
     * <p>
     * This is merely a convenience wrapper around the more general firePropertyChange method that
     * takes Object values.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    public void firePropertyChange(Object target, String propertyName, int oldValue, int newValue)
    {
        // PropertyChangeSupport boxes the values and fires nothing when old and new are equal.
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Report a bound property update to any registered listeners.
     * <p>
     * This is merely a convenience wrapper around the more general firePropertyChange method that
     * takes Object values.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    public void firePropertyChange(Object target, String propertyName, boolean oldValue,
        boolean newValue)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Report a bound property update to any registered listeners.
     * <p>
     * This is merely a convenience wrapper around the more general
     * {@link #firePropertyChange(Object, PropertyChangeEvent)} method that takes Object values.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     */
    public void firePropertyChange(Object target, String propertyName, String oldValue,
        String newValue)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                // The Strings go to the Object overload, so equal non-null values fire nothing.
                changeSupport.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Report a bound property update to any registered listeners.
     * <p>
     * No event is fired if old and new are equal and non-null.
     * 
     * @param target the bean to be observed
     * @param evt The PropertyChangeEvent object.
     */
    public void firePropertyChange(Object target, PropertyChangeEvent evt)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.firePropertyChange(evt);
            }
        }
    }

    /**
     * Fire an existing indexed property update event.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param index index of the property element that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     * @see #firePropertyChange(Object, PropertyChangeEvent)
     */
    public void fireIndexedPropertyChange(Object target, String propertyName, int index,
        Object oldValue, Object newValue)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                // Equal non-null values fire nothing. The event carries the index as an
                // IndexedPropertyChangeEvent.
                changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
            }
        }
    }

    /**
     * Fire an existing indexed property update event with integer values.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param index index of the property element that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     * @see #firePropertyChange(Object, PropertyChangeEvent)
     */
    public void fireIndexedPropertyChange(Object target, String propertyName, int index,
        int oldValue, int newValue)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                // The values are boxed, and equal values fire nothing.
                changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
            }
        }
    }

    /**
     * Fire an existing indexed property update event with boolean values.
     * 
     * @param target the bean to be observed
     * @param propertyName The programmatic name of the property that was changed.
     * @param index index of the property element that was changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     * @see #firePropertyChange(Object, PropertyChangeEvent)
     */
    public void fireIndexedPropertyChange(Object target, String propertyName, int index,
        boolean oldValue, boolean newValue)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
            }
        }
    }

    /**
     * Check if there are any listeners for a specific property.
     * 
     * @param target the bean to be observed
     * @param propertyName the name of the property.
     * @return <code>true</code> if there are one or more listeners for the given property
     */
    public boolean hasListeners(Object target, String propertyName)
    {
        boolean hasListeners = false;
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                // This is also true when listeners for all properties are registered, not only
                // listeners for this name.
                hasListeners = changeSupport.hasListeners(propertyName);
            }
        }

        return hasListeners;
    }

    /**
     * Removes the given <code>listener</code> from the given <code>target</code> for all properties
     * including the one and only property if the listener is a
     * {@link PropertyChangeListenerProxy}.
     * 
     * @param target The target to be observed.
     * @param listener the listener to be removed.
     */
    public void removeAllPropertyChangeListener(Object target,
        PropertyChangeListener listener)
    {
        synchronized (propertyChangeSupports)
        {
            PropertyChangeSupport changeSupport = propertyChangeSupports.get(target);
            if (changeSupport != null)
            {
                // This loops over an array copy, so removing inside the loop does not disturb it.
                // A proxy passed to removePropertyChangeListener is unwrapped and removed from its
                // named property.
                for (PropertyChangeListener registered : changeSupport.getPropertyChangeListeners())
                {
                    // Compared by identity, not equals, both directly and inside proxies.
                    if (registered == listener
                        || ((registered instanceof PropertyChangeListenerProxy) && ((PropertyChangeListenerProxy)registered).getListener() == listener))
                    {
                        changeSupport.removePropertyChangeListener(registered);
                    }
                }

                // This runs even when nothing matched, so an entry without listeners is dropped
                // here.
                cleanup(target, changeSupport);
            }
        }
    }

    /**
     * Removes the given <code>listener</code> from all properties from all targets including the one
     * and only property if the listener is a {@link PropertyChangeListenerProxy}.
     * 
     * @param listener the listener to be removed.
     */
    public void removeAllPropertyChangeListener(PropertyChangeListener listener)
    {
        // The keys are copied because cleanup can remove entries while this loop runs, which would
        // otherwise throw ConcurrentModificationException.
        synchronized (propertyChangeSupports)
        {
            for (Object object : new ArrayList<Object>(propertyChangeSupports.keySet()))
            {
                removeAllPropertyChangeListener(object, listener);
            }
        }
    }
}
