/*
 * Looks up app resources by type and name through reflection on the host app's generated R class,
 * not by compiled ids. findResourceClass loads <package name>.R and picks the inner class whose
 * simple name equals the type. getResource then reads the named static field from that class. Any
 * failure to find the class or the field surfaces as NakamapResourceNotFoundException.
 */
package com.melvodor.nakamap.sdk.util;

import android.content.Context;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.exception.NakamapResourceNotFoundException;

import java.lang.reflect.Field;

public final class ResourceUtils {
    public static Object getResource(Context context, String resourceType, String resourceName) {
        Class<?> resourceClass = findResourceClass(context, resourceType);
        if (resourceClass == null) {
            // Also thrown when the package has no R class, since findResourceClass returns null
            // for that case too.
            throw new NakamapResourceNotFoundException(String.format("R.%s.%s should be defined.", resourceType, resourceName));
        }
        try {
            Field field = resourceClass.getDeclaredField(resourceName);
            // Resource fields are static, so the object passed to get is ignored; for package
            // "com.example.app", type "string" and name "title" this reads
            // com.example.app.R.string.title.
            return field.get(resourceClass);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // Handled as Nakamap Exception.
            throw new NakamapResourceNotFoundException(String.format("R.%s.%s should be defined.", resourceType, resourceName));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // SecurityException and the two access errors fall through to here, so the method never
        // returns null.
        throw new NakamapResourceNotFoundException(String.format("R.%s.%s should be defined.", resourceType, resourceName));
    }

    public static Object getResource(String resourceType, String resourceName) {
        return getResource(Nakamap.sharedClient().getContext(), resourceType, resourceName);
    }

    /**
     * Resolve string resource
     * 
     * @param context Context to get resources.
     * @param resourceName Name of the string resource.
     * @return Resolved string.
     */
    public static String getStringResource(Context context, String resourceName) {
        // Unboxing the field's value as the id relies on R.string fields being ints.
        Integer id = (Integer) getResource(context, "string", resourceName);
        return context.getResources().getString(id);
    }

    /**
     * Find class by resource type.
     * 
     * @param context Context to get package name.
     * @param resType Simple name of the inner class of R.
     * @return Found class, or null.
     */
    private static Class<?> findResourceClass(Context context, String resType) {
        Class<?> resourceClass;
        final String className = new StringBuilder(context.getPackageName()).append(".").append("R").toString();
        try {
            resourceClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Class<?>[] inners = resourceClass.getDeclaredClasses();
        if (inners != null) {
            for (Class<?> inner : inners) {
                if (inner.getSimpleName().equals(resType)) {
                    return inner;
                }
            }
        }
        return null;
    }
}
