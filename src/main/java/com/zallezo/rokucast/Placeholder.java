/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.zallezo.rokucast;

class Placeholder {
}
