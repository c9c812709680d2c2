// Stand-in for the fr.maxcom libmedia library (not on Maven Central): only the members the app calls.
package fr.maxcom.http;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/** Implemented by the app: supplies the decrypting cipher for LocalSingleHttpServer. */
public interface CipherFactory {

    /** A cipher for reading the stream from its start. */
    Cipher getCipher() throws GeneralSecurityException;

    /** A cipher initialised with the given IV (counter block), used to start reading mid-stream. */
    Cipher rebaseCipher(byte[] iv) throws GeneralSecurityException;
}
