/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelreren.simlosslessplay;

class PlaceholderStub {
}
