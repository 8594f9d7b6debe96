/*
 * Turns a byte array and a length into a resulting byte array.
 */
package app.download.callback2;

public interface BytesTransformer {
    byte[] transform(byte[] bytes, int length);
}
