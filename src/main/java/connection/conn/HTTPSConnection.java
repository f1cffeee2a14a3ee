/*
 * Makes HTTPS connections trust only the single X.509 certificate read from an Android raw
 * resource. setTruststore stores the resource id in a static field and drops the cached factory.
 * prepare installs the factory only when an id is set and the connection is HTTPS.
 * getSocketFactory builds the factory on first use and caches it for every instance.
 */
package connection.conn;

import connection.exception.ConnectionException;
import connection.exception.ErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS connection that trusts the certificate in the raw resource given to setTruststore.
 */
public class HTTPSConnection extends HTTPConnection {
    private static int truststoreResId;
    private static SSLSocketFactory socketFactory;

    public static void setTruststore(int rawResId) {
        truststoreResId = rawResId;
        // Clearing the cache makes the next getSocketFactory rebuild from the new resource.
        socketFactory = null;
    }

    /**
     * Number of tries on a failed connect.
     */
    public static void setTries(int count) {
        tries = count;
    }

    @Override
    protected void prepare(HttpURLConnection connection) throws IOException, ConnectionException {
        // With id 0 or a plain HTTP connection, the connection keeps the platform's default trust.
        if (truststoreResId != 0 && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory());
        }
    }

    private synchronized SSLSocketFactory getSocketFactory() throws IOException, ConnectionException {
        if (socketFactory == null) {
            InputStream in = context.getResources().openRawResource(truststoreResId);
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with nulls creates an empty keystore, which must be initialized before
                // setCertificateEntry.
                keyStore.load(null, null);
                // Only the first certificate in the stream is read, and it becomes the sole trust
                // anchor.
                keyStore.setCertificateEntry("root", CertificateFactory.getInstance("X.509").generateCertificate(in));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // If building fails, socketFactory stays null, so the next call tries again.
                throw new ConnectionException(ErrorType.CLIENT_EXCEPTION, e);
            } finally {
                in.close();
            }
        }
        return socketFactory;
    }
}
