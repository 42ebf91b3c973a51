package net.brirodor.security;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * A subject alternative name: e-mail address, DNS name, directory name and URI, each optional.
 */
public class AlternativeName {
	private String mEmail;
	private String mDNS;
	private X500Principal mDN;
	private URI mURI;

	/**
	 * Creates an empty name.
	 */
	public AlternativeName() {
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String pEmail) {
		mEmail = pEmail;
	}

	public String getDNS() {
		return mDNS;
	}

	public void setDNS(String pDNS) {
		mDNS = pDNS;
	}

	public X500Principal getDN() {
		return mDN;
	}

	public void setDN(X500Principal pDN) {
		mDN = pDN;
	}

	public URI getURI() {
		return mURI;
	}

	public void setURI(URI pURI) {
		mURI = pURI;
	}

	/**
	 * @return whether at least one part is set and no set part is empty.
	 */
	public boolean isValid() {
		if (mEmail == null && mDNS == null && mDN == null && mURI == null) {
			return false;
		}
		return (mEmail == null || mEmail.length() > 0) && (mDNS == null || mDNS.length() > 0)
			&& (mURI == null || mURI.toString().length() > 0);
	}

	/**
	 * @return the set parts as general names.
	 */
	GeneralNames toGeneralNames() {
		final List<GeneralName> names = new ArrayList<GeneralName>();
		if (mEmail != null) {
			names.add(new GeneralName(GeneralName.rfc822Name, mEmail));
		}
		if (mDNS != null) {
			names.add(new GeneralName(GeneralName.dNSName, mDNS));
		}
		if (mDN != null) {
			names.add(new GeneralName(X500Name.getInstance(mDN.getEncoded())));
		}
		if (mURI != null) {
			names.add(new GeneralName(GeneralName.uniformResourceIdentifier, mURI.toString()));
		}
		return new GeneralNames(names.toArray(new GeneralName[names.size()]));
	}

	/**
	 * @param pNames general names; the first of each supported kind is taken.
	 * @return the name, or <code>null</code> if none of the names is of a supported kind.
	 */
	static AlternativeName fromGeneralNames(GeneralNames pNames) {
		final AlternativeName result = new AlternativeName();
		boolean found = false;
		for (GeneralName name : pNames.getNames()) {
			try {
				switch (name.getTagNo()) {
				case GeneralName.rfc822Name:
					if (result.mEmail == null) {
						result.mEmail = ((ASN1String) name.getName()).getString();
					}
					break;
				case GeneralName.dNSName:
					if (result.mDNS == null) {
						result.mDNS = ((ASN1String) name.getName()).getString();
					}
					break;
				case GeneralName.directoryName:
					if (result.mDN == null) {
						result.mDN = new X500Principal(name.getName().toASN1Primitive().getEncoded());
					}
					break;
				case GeneralName.uniformResourceIdentifier:
					if (result.mURI == null) {
						result.mURI = new URI(((ASN1String) name.getName()).getString());
					}
					break;
				default:
					continue;
				}
				found = true;
			}
			catch (Exception ex) {
				// a part that cannot be read is left out
			}
		}
		return found ? result : null;
	}
}
