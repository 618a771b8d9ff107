/*
 * Represents a dotted, optionally indexed path such as "orders[1].id" as a name plus an index for
 * the last segment, and reads or writes the value at the end of that path on a target object.
 * append builds longer paths by joining text, so the name may itself hold dots and brackets. get
 * and set turn the whole text back into steps with PropertyUtil.getPropertyPath and walk them
 * through reflective getter calls.
 */
package com.lorrilix.libraries.util.property;

import java.util.List;

public class Property
{
    private final String name;

    /**
     * Any negative value means "no index"; the single-argument constructors use -1.
     */
    private final int index;

    public Property(String name)
    {
        this(name, -1);
    }

    public Property(Class<?> clazz)
    {
        this(PropertyUtil.getPropertyName(clazz), -1);
    }

    public Property(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    public Property(Class<?> clazz, int index)
    {
        this(PropertyUtil.getListPropertyName(clazz), index);
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean hasIndex()
    {
        if (index >= 0)
        {
            return true;
        }
        return false;
    }

    public Property append(String name)
    {
        return append(name, -1);
    }

    public Property append(Class<?> clazz)
    {
        return append(PropertyUtil.getPropertyName(clazz), -1);
    }

    public Property append(String name, int index)
    {
        // Joins this path's full text, including its own index: new Property("orders",
        // 1).append("id") gives name "orders[1].id" with index -1.
        return new Property(toString() + "." + name, index);
    }

    public Property append(Class<?> clazz, int index)
    {
        return append(PropertyUtil.getListPropertyName(clazz), index);
    }

    @Override
    public String toString()
    {
        return name + (index >= 0 ? "[" + index + "]" : "");
    }

    public Object get(Object target) throws Exception
    {
        // The whole text is reparsed so that "orders[1].id" becomes two steps, "orders" with index
        // 1 and then "id".
        List<Property> properties = PropertyUtil.getPropertyPath(toString());
        for (Property property : properties)
        {
            target = move(target, property);
        }

        return target;
    }

    public void set(Object target, Object value, Class<?> valueType) throws Exception
    {
        List<Property> properties = PropertyUtil.getPropertyPath(toString());

        // Every segment but the last is walked, so target ends up as the object owning the last
        // segment; for a one-segment path the loop does nothing.
        int lastIndex = properties.size() - 1;
        for (int i = 0; i < lastIndex; i++)
        {
            Property property = properties.get(i);
            target = move(target, property);
        }

        Property property = properties.get(lastIndex);

        // set last
        if (property.getIndex() >= 0)
        {
            // last property has an index, so get the list property from last but one property and
            // then set the value with index as collection
            List<Object> list = (List<Object>)PropertyUtil.getProperty(target, property.getName());
            list.set(property.getIndex(), value);
        }
        else
        {
            // valueType picks the setter by exact parameter type, so a setter taking int needs
            // int.class, not Integer.class.
            PropertyUtil.setProperty(target, property.getName(), value, valueType);
        }

    }

    private Object move(Object target, Property property) throws Exception
    {
        // If an index is present but the getter result is not a List, the index is ignored and the
        // getter result itself is returned.
        target = PropertyUtil.getProperty(target, property.getName());
        int index = property.getIndex();
        if (index >= 0)
        {
            if (target instanceof List<?>)
            {
                List<Object> list = (List<Object>)target;
                target = list.get(index);
            }
        }
        return target;
    }
}
