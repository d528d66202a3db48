package BelviLin;

class AlternateCryptoProvider extends DefaultCryptoProvider {
	@Override
	public String getProviderName() {
		return "Alternate Crypto Provider";
	}
}
