/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvifen.app.application;

public class VolleySingleton {}
