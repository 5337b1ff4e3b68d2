/*
 * Offers static reflection helpers that look up a field declared on a given class and read its
 * value from an instance. Each helper wraps its reflective call in a Task run through a shared
 * Logger tagged "ReflectionUtils". Fields from findField are made accessible, so readField can
 * then read private fields.
 */
package app.device;

import java.lang.reflect.Field;

import logging.Logger;

import tasks.Task;

public abstract class ReflectionUtils {

    private static final Logger logger = new Logger().setTag("ReflectionUtils");

    static public Object readField(final Field atStartSessionClearPrefs, final Object persistableSettingsProvider) {
        return logger.execute(new Task<Object>() {
            @Override
            public Object execute() throws IllegalAccessException {
                return atStartSessionClearPrefs.get(persistableSettingsProvider);
            }
        });
    }

    static public Field findField(final Class<?> persistableSettingsProviderClass, final String fieldName) {
        return logger.execute(new Task<Field>() {
            @Override
            public Field execute() throws NoSuchFieldException {
                // getDeclaredField only sees fields declared on this exact class, not inherited
                // ones, so the name must match a field of the class passed in.
                Field field = persistableSettingsProviderClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            }
        });
    }

}
