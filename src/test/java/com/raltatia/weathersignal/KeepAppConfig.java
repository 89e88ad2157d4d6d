package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * AppConfig keeps the settings in statics, and loadConfig falls back on them for keys a test's fresh preferences
 * lack: a test that changes settings puts them back afterwards, so the tests after it in this JVM start as the app does.
 */
final class KeepAppConfig extends ExternalResource {
    private final Map<Field, Object> saved = new HashMap<>();

    @Override
    protected void before() throws Exception {
        for (Field f : AppConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                saved.put(f, f.get(null));
            }
        }
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
