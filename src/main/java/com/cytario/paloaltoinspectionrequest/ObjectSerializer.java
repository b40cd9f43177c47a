package com.cytario.paloaltoinspectionrequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java-serializes an object into letters 'a' to 'p', two per byte, so it can be stored as plain
 * text.
 */
public class ObjectSerializer 
{

	/**
	 * Serialize the given object to the encodedstring.
	 * 
	 * @param obj :
	 * The object to convert
	 * @return String : The encoded string
	 * @throws IOException
	 */
	public static String serialize(Serializable obj) throws IOException 
	{
		// null becomes "", and deserialize turns "" back into null.
		if (obj == null) return "";
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		// Closing flushes buffered block data; without it toByteArray could miss the last bytes.
		objStream.close();
		return encodeBytes(serialObj.toByteArray());
	}
	
	/**
	 * Returns the deserialized object from the given string.
	 * 
	 * @param encodedObj :
	 * The encoded string.
	 * @return Object : The deserialized object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserialize(String encodedObj) throws IOException , ClassNotFoundException 
	{
		if ((encodedObj == null) || (encodedObj.length() == 0)) return null;
		ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(encodedObj));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
		}
	
	/**
	 * Encode the byte array into string.
	 * 
	 * @param bytes :
	 * The byte array
	 * @return String: The encoded string
	 */
	private static String encodeBytes(byte[] bytes) 
	{
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) 
		{
			// High nibble first, then low, each added to 'a'. Example: byte 0x3C gives "dm". The
			// mask drops sign extension for negative bytes.
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i])      & 0xF) + ((int) 'a')));
		}
		return strBuf.toString();
		}
	
	/**
	 * Decode the string to byte array.
	 * 
	 * @param str :
	 * The string to decode
	 * @return byte[] : The byte array
	 */
	private static byte[] decodeBytes(String str) 
	{
		// Expects an even length; with an odd length charAt(i+1) throws on the last pass.
		byte[] bytes = new byte[str.length() / 2];

		for (int i = 0; i < str.length(); i+=2) 
		{
			char c = str.charAt(i);
			bytes[i/2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i+1);
			// Example: "dm" gives 0x30 + 12 = 0x3C. For high nibbles of 8 and above the byte cast
			// wraps, and the bits stay correct.
			bytes[i/2] += (c - 'a');
		}
		return bytes;
	}
}
