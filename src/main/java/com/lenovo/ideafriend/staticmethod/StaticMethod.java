/*
 * Empty class with no fields or methods, holding no behavior.
 */
package com.lenovo.ideafriend.staticmethod;

public class StaticMethod {
}
