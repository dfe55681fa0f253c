/*
 * Declares a class that has no members.
 */
package com.lenovo.ideafriend.discovery.data;

public class DiscoveryConstants {
}
