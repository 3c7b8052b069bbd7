/*
 * Part of the stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database,
 * not served by the registry): converts the app's values to tree nodes (setValue, updateChildren) and
 * the tree's values to the app's classes (DataSnapshot.getValue(Class)). Model classes are read through
 * their public getters, setters and fields (not @Exclude, not static) and made with their no-argument
 * constructor; enums go by name, numbers are widened or narrowed to the target type.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class ClassMapper {

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    /** The tree node for a value the app writes; null, empty maps and empty lists remove. */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Short and Byte values are written as longs here, whereas the SDK's mapper rejects
        // numbers other than int, long, float and double.
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number || value instanceof Character) {
            throw new DatabaseException("Values of type " + value.getClass().getName() + " are not supported");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> node = new TreeMap<>(Tree.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Tree.checkKey((String) e.getKey());
                putNode(node, (String) e.getKey(), e.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putNode(node, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            throw new DatabaseException("Only Lists are supported as collections, not " + value.getClass().getName());
        } else {
            // A class with no readable properties gives an empty node and so removes the data at
            // the location, where the SDK's mapper throws because there are no properties to
            // serialize.
            Bean bean = bean(value.getClass());
            try {
                for (Map.Entry<String, Method> e : bean.getters.entrySet()) {
                    putNode(node, e.getKey(), e.getValue().invoke(value));
                }
                for (Map.Entry<String, Field> e : bean.fields.entrySet()) {
                    putNode(node, e.getKey(), e.getValue().get(value));
                }
            } catch (InvocationTargetException e) {
                throw new DatabaseException("Getter of " + value.getClass().getName() + " threw", e.getCause());
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Can't read " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putNode(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    /** Converts a value as {@link DataSnapshot#getValue()} gives it to {@code type}. */
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (List.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(convert(item, args[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw) && value instanceof Map && args[0] == String.class) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    map.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            // A Map whose key type is not String ends up here, and a map value then passes through
            // unconverted by the isInstance check, where the SDK's mapper rejects maps with
            // non-string keys.
            return convert(value, raw);
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> cls = (Class<?>) type;
        if (cls == int.class || cls == Integer.class) {
            long number = toLong(value, cls);
            if (number != (int) number) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return (int) number;
        }
        if (cls == long.class || cls == Long.class) {
            return toLong(value, cls);
        }
        if (cls == double.class || cls == Double.class || cls == float.class || cls == Float.class) {
            if (!(value instanceof Number)) {
                throw mismatch(value, cls);
            }
            double number = ((Number) value).doubleValue();
            return cls == double.class || cls == Double.class ? (Object) number : (Object) (float) number;
        }
        if (cls == boolean.class) {
            cls = Boolean.class;
        }
        if (cls.isEnum()) {
            if (!(value instanceof String)) {
                throw mismatch(value, cls);
            }
            for (Object constant : cls.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new DatabaseException("No enum value " + value + " in " + cls.getName());
        }
        if (cls.isInstance(value)) {
            return value;
        }
        if (cls.isPrimitive() || cls.isArray() || cls == String.class || cls == Boolean.class
                || Map.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls)
                || Number.class.isAssignableFrom(cls) || !(value instanceof Map)) {
            throw mismatch(value, cls);
        }
        return toBean((Map<?, ?>) value, cls);
    }

    private static long toLong(Object value, Class<?> cls) {
        if (value instanceof Long || value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double) {
            double number = (Double) value;
            if (number >= Long.MIN_VALUE && number <= Long.MAX_VALUE) {
                return (long) number;
            }
            throw new DatabaseException("Numeric value out of 64-bit long range: " + value);
        }
        throw mismatch(value, cls);
    }

    private static DatabaseException mismatch(Object value, Class<?> cls) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + cls.getName());
    }

    private static Object toBean(Map<?, ?> value, Class<?> cls) {
        Bean bean = bean(cls);
        if (bean.constructor == null) {
            throw new DatabaseException("Class " + cls.getName() + " has no no-argument constructor");
        }
        try {
            Object object = bean.constructor.newInstance();
            for (Map.Entry<?, ?> e : value.entrySet()) {
                Method setter = bean.setters.get(e.getKey());
                Field field = bean.fields.get(e.getKey());
                // Keys that have no matching setter or field are skipped without the warning the
                // SDK's mapper logs, and properties are matched only by the names derived from
                // getters, setters and fields.
                if (setter != null) {
                    setter.invoke(object, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(object, convert(e.getValue(), field.getGenericType()));
                }
            }
            return object;
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Constructor or setter of " + cls.getName() + " threw", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make " + cls.getName(), e);
        }
    }

    private static Bean bean(Class<?> cls) {
        return BEANS.computeIfAbsent(cls, Bean::new);
    }

    /** The properties of a model class, by their names in the database. */
    private static final class Bean {
        final Map<String, Method> getters = new TreeMap<>();
        final Map<String, Method> setters = new TreeMap<>();
        final Map<String, Field> fields = new TreeMap<>();
        Constructor<?> constructor;

        Bean(Class<?> cls) {
            for (Method m : cls.getMethods()) {
                // the class's own and inherited methods, not interface defaults (Parcelable has one)
                if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                        || m.getDeclaringClass().isInterface() || m.isBridge()
                        || m.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String name = m.getName();
                Class<?> returns = m.getReturnType();
                if (m.getParameterCount() == 0 && returns != void.class) {
                    if (name.startsWith("get") && name.length() > 3) {
                        getters.put(propertyName(name.substring(3)), m);
                    } else if (name.startsWith("is") && name.length() > 2
                            && (returns == boolean.class || returns == Boolean.class)) {
                        getters.put(propertyName(name.substring(2)), m);
                    }
                } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                    setters.put(propertyName(name.substring(3)), m);
                }
            }
            for (Field f : cls.getFields()) {
                int modifiers = f.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !f.isAnnotationPresent(Exclude.class)) {
                    fields.put(f.getName(), f);
                }
            }
            try {
                constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
        }

        /** "Label" gives "label", "URL" gives "url": the leading capitals in lower case. */
        private static String propertyName(String name) {
            int upper = 0;
            while (upper < name.length() && Character.isUpperCase(name.charAt(upper))) {
                upper++;
            }
            return name.substring(0, upper).toLowerCase(Locale.US) + name.substring(upper);
        }
    }
}
