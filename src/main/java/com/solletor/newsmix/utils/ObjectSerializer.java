package com.solletor.newsmix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class can be used to serialize an Object to a String of letters
 * 'a' to 'p' (two per byte) and deserialize the object from such a String
 */
public class ObjectSerializer {

    private ObjectSerializer() {
    }

    /**
     * Returns a string that encodes the serialized object, two letters per byte.
     *
     * @param obj The Object to be serialize
     * @return The String that encodes this object, or "" for null
     */
    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) {
            // deserialize maps "" back to null, so null survives a round trip.
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        // Closing flushes buffered object data before the bytes are read.
        objectOutputStream.close();

        return encodeBytes(byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns the Object encoded by a String.
     *
     * @param str The String to deserialize
     * @return The object encoded by this String, or null if it is null or empty.
     */
    public static Object deserialize(String str) throws IOException,
            ClassNotFoundException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeBytes(str));

        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

        // Caller must cast the result; ClassNotFoundException is thrown if the stored class is not
        // available.
        return objectInputStream.readObject();
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuilder encodedString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: byte 0x3C gives "dm"; masking handles negative bytes, so 0xF0
            // gives "pa".
            encodedString.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
            encodedString.append((char) (((bytes[i]) & 0xF) + ('a')));
        }
        return encodedString.toString();
    }

    /**
     * Returns the byte array encoded by the string.
     *
     * @param encodedString The String made by encodeBytes
     * @return The byte array encoded by this String
     */
    public static byte[] decodeBytes(String encodedString) {
        // Expects an even-length string of letters a to p; an odd length throws at charAt(i + 1).
        byte[] bytes = new byte[encodedString.length() / 2];
        for (int i = 0; i < encodedString.length(); i += 2) {
            char c = encodedString.charAt(i);
            // 15 << 4 is 240, which the byte cast wraps to -16, restoring a negative byte.
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = encodedString.charAt(i + 1);
            // Adds the low nibble to the shifted high one; "dm" rebuilds 0x3C.
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }
}
