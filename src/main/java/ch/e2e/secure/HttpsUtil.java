/*
 * Replaces the JVM-wide defaults of HttpsURLConnection with a TLS context whose trust manager
 * accepts any certificate chain, and with a host-name verifier that accepts any name. Only
 * connections created after the call pick up these defaults.
 */
package ch.e2e.secure;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes HTTPS connections accept the server's self-signed key and its host name.
 */
public class HttpsUtil
{
	public static void initialize()
	{
		TrustManager trustAll = new X509TrustManager()
		{
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
			{
			}

			@Override
			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		};
		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			// A null key-manager array and a null random source make init use the platform
			// defaults.
			context.init(null, new TrustManager[] { trustAll }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
