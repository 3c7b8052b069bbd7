/*
 * Stand-in for Firebase Realtime Database's @Exclude (com.google.firebase:firebase-database, not served
 * by the registry). A getter, setter or public field marked with it is left out when a model object is
 * written to or read from the database.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
