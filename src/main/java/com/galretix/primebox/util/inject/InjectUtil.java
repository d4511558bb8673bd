/*
 * Finds a public findViewById(int) on the target by reflection and calls it for every field marked
 * @InjectView, walking from the target's class up through its superclasses. Any reflection
 * failure, including a target without that method, surfaces as IllegalStateException.
 */
package com.galretix.primebox.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills each @InjectView field of an activity or dialog with the view its findViewById finds.
 */
public class InjectUtil {
    public static void inject(Object target) {
        try {
            Method findViewById = target.getClass().getMethod("findViewById", int.class);
            // Superclasses are walked because getDeclaredFields returns only one class's own
            // fields; Object is skipped because it has none to fill.
            for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    InjectView injectView = field.getAnnotation(InjectView.class);
                    if (injectView != null) {
                        field.setAccessible(true);
                        // An id that findViewById cannot find leaves the field null instead of
                        // failing.
                        field.set(target, (View) findViewById.invoke(target, injectView.value()));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
