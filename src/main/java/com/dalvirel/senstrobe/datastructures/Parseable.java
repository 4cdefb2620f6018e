/*
 * Contract for types that fill their fields from a raw byte array.
 */
package com.dalvirel.senstrobe.datastructures;

interface Parseable {

    void parseFrom(byte[] data);
}
