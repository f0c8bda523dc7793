/*
 * Checks server certificates in two steps: it tests the leaf certificate's validity period itself,
 * then passes the whole chain to the platform's default X509 trust manager. Any failure from
 * either step is rethrown as a CertificateException. The default manager is looked up again on
 * every server check.
 */
package com.pelvobex.tools.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager
{

	@Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
            // chain[0] is the server's own certificate; an empty or null chain throws here and
            // also ends up as the generic CertificateException below.
            chain[0].checkValidity();
            // 交由系统默认的信任管理器校验证书链
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
        catch (Exception e) {
            // The underlying exception is not attached as a cause, so callers see only this fixed
            // message.
            throw new CertificateException("Certificate not valid or trusted.");
        }
	}

	@Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

	}

	@Override
    public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/**
	 * 获取系统默认的X509信任管理器
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached only when the factory offers no X509TrustManager at all.
		throw new CertificateException("No default X509TrustManager available.");
	}

}
