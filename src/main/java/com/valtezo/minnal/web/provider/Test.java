/*
 * Empty public class with no fields or methods.
 */
package com.valtezo.minnal.web.provider;

public class Test {
}
