/*
 * Returns its input unchanged; decrypt performs no transformation.
 */
package app.collector;

public class StringDecryptor {

    public static String decrypt(String text) {
        return text;
    }
}
