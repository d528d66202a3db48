package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** FIPS mode: only the FIPS-approved built-in algorithm (AES-256-GCM); ElGamal and MD5 are refused. */
class FipsCryptoProvider extends DefaultCryptoProvider {
	@Override
	public String getProviderName() {
		return "FIPS Crypto Provider";
	}

	@Override
	public List listNames() throws ProtocolException {
		List names = new ArrayList<>();
		names.add("AES-256-GCM");
		return names;
	}
}
