package com.ellaria.webaccess;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the public key of the X509Certificate in a signature's KeyInfo, when the key's algorithm
 * fits the signature method.
 */
public class X509KeySelector extends KeySelector {

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose,
			AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo != null) {
			for (Object info : keyInfo.getContent()) {
				if (!(info instanceof X509Data))
					continue;
				for (Object o : ((X509Data) info).getContent()) {
					if (!(o instanceof X509Certificate))
						continue;
					PublicKey key = ((X509Certificate) o).getPublicKey();
					if (fits(method.getAlgorithm(), key.getAlgorithm())) {
						return () -> key;
					}
				}
			}
		}
		throw new KeySelectorException("No X509 certificate in KeyInfo with a key for the signature method");
	}

	/**
	 * The method's name after '#' starts with the key algorithm: rsa-sha256 for RSA, dsa-sha1 for
	 * DSA, ecdsa-sha256 for EC.
	 */
	private static boolean fits(String methodUri, String keyAlgorithm) {
		String name = methodUri.substring(methodUri.lastIndexOf('#') + 1);
		String prefix = "EC".equals(keyAlgorithm) ? "ecdsa-" : keyAlgorithm.toLowerCase() + "-";
		return name.startsWith(prefix);
	}
}
