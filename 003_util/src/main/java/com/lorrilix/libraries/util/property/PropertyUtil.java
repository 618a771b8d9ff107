/*
 * Reflective helpers that derive bean-style names from classes, build getter and setter names,
 * call those methods on a target, and split a path string into Property steps. Property calls
 * getPropertyPath first and then getProperty or setProperty for each step.
 */
package com.lorrilix.libraries.util.property;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PropertyUtil
{
    private PropertyUtil()
    {
        // do nothing
    }

    public static String getPropertyName(Class<?> clazz)
    {
        String className = clazz.getSimpleName();
        // Lower-cases only the first character: OrderItem gives "orderItem". A class with an empty
        // simple name makes charAt(0) throw.
        return Character.toLowerCase(className.charAt(0)) + className.substring(1);
    }

    public static String getListPropertyName(Class<?> clazz)
    {
        // Plural is formed by appending "s" only: OrderItem gives "orderItems".
        return getPropertyName(clazz) + "s";
    }

    private static String capitalize(String name)
    {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static String getGetterName(String name)
    {
        return "get" + capitalize(name);
    }

    public static String getSetterName(String name)
    {
        return "set" + capitalize(name);
    }

    public static Object getProperty(Object target, PropertyDescriptor propertyDescriptor)
        throws Exception
    {
        Method method = propertyDescriptor.getReadMethod();
        return method.invoke(target, (Object[])null);
    }

    public static Object getProperty(Object target, String name) throws Exception
    {
        String methodName = getGetterName(name);
        // getMethod finds only public methods, inherited ones included; the null arrays mean the
        // getter takes no arguments.
        Method method = target.getClass().getMethod(methodName, (Class<?>[])null);
        return method.invoke(target, (Object[])null);
    }

    public static Object setProperty(Object target, String name, Object value, Class<?> valueType)
        throws Exception
    {
        String methodName = getSetterName(name);
        // The setter's return value, or null for a void setter, is passed back as the result.
        Method method = target.getClass().getMethod(methodName, valueType);
        return method.invoke(target, value);
    }

    public static List<Property> getPropertyPath(String path)
    {
        List<Property> properties = new ArrayList<Property>();

        // "orders[1].id" splits into "orders[1]" and "id"; empty pieces are skipped, so "a..b"
        // yields two steps.
        StringTokenizer propertiesTokenizer = new StringTokenizer(path, ".");
        while (propertiesTokenizer.hasMoreTokens())
        {
            String token = propertiesTokenizer.nextToken();

            // Splitting "orders[1]" on brackets gives "orders" and "1". Only the first bracketed
            // token is read, so "a[1][2]" keeps index 1, and a non-numeric index makes parseInt
            // throw NumberFormatException.
            StringTokenizer propertyTokenizer = new StringTokenizer(token, "[]");
            String propertyName = propertyTokenizer.nextToken();
            int propertyIndex = -1;
            if (propertyTokenizer.hasMoreTokens())
            {
                String indexToken = propertyTokenizer.nextToken();
                propertyIndex = Integer.parseInt(indexToken);
            }

            properties.add(new Property(propertyName, propertyIndex));
        }

        return properties;
    }

}
