/*
 * Common interface for script values: conversion to boolean, string, double or an iterator, method
 * calls with an environment and argument list, and resolution to another value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public interface ScriptValue
{

    /**
     * Interface fields are implicitly public static final, so each of these shared instances is
     * created once and used by every implementer.
     */
    UndefinedValue UNDEFINED = new UndefinedValue();
    NullValue      NULL      = new NullValue();
    ControlValue   CONTINUE  = new ControlValue("continue");
    ControlValue   BREAK     = new ControlValue("break");
    ControlValue   RETURN    = new ControlValue("return");

    BooleanValue TRUE_VALUE  = new BooleanValue(Boolean.TRUE);
    BooleanValue FALSE_VALUE = new BooleanValue(Boolean.FALSE);

    StringValue EMPTY_STRING = new StringValue("");

    Iterator iterator()  ;
    Boolean asBoolean()  ;
    String asString()    ;
    Double asDouble()    ;

    ScriptValue callMethod(String method, HttpRequestBuilder environment, ArrayList arguments);

    ScriptValue resolve();

}
