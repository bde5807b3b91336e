/*
 * Sets a named static field of a class to null by reflection, so code that builds the object when
 * the field is empty builds it again for the current test.
 */
package com.dalrelio.coloringbynumbersmandala;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application but keeps the app's static fields, so a singleton
 * an earlier test made still holds that test's context and state. Dropping it lets the test's own
 * screens make it anew, as a new process would.
 */
public final class NewProcess {

    private NewProcess() {}

    /**
     * The field must be declared in owner itself and be static; getDeclaredField throws
     * NoSuchFieldException when the name does not match.
     */
    public static void dropSingleton(Class<?> owner, String field) throws ReflectiveOperationException {
        Field singleton = owner.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
