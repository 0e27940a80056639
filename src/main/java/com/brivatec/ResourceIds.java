/*
 * Declares an empty final class with no members.
 */
package com.brivatec;

public final class ResourceIds {
}
