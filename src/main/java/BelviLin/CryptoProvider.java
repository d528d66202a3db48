package BelviLin;

import java.util.List;

/**
 * Crypto operations factory. Permits selecting
 * between different implementations.
 */
abstract class CryptoProvider
{
	// Current crypto provider instance.
	private static CryptoProvider provider = new DefaultCryptoProvider();

	// Sets current provider to one supporting the requested settings.
	public static void setFipsMode(boolean value)
	{
		setProvider(createProvider(value ? 2 : 1));
	}

	public static boolean isFipsEnabled()
	{
		return (provider instanceof FipsCryptoProvider);
	}

	// Sets preferred crypro provider.
	public static void setProvider(Object value)
	{
		if (value instanceof CryptoProvider)
		{
			provider = (CryptoProvider) value;
		}
		else if (value instanceof String)
		{
			String strValue = (String) value;

			if (strValue == null || strValue.length() == 0 || StringEncoder
					.isDefaultProvider(strValue, "/n software Default Crypto Provider"))
			{
				provider = new DefaultCryptoProvider();
			}
			else
			{
				try
				{
					provider = new ReflectiveCryptoFactory(strValue);
				}
				catch (Exception ex)
				{
					throw new EngineException(ex, 202,
							"Could not set default crypto provider: " + EngineException.messageOf(ex));
				}
			}
		}
	}

	// Obtains current crypto provider.
	public static CryptoProvider getProvider()
	{
		return provider;
	}

	// Creates new provider of requested type.
	public static CryptoProvider createProvider(int type)
	{
		if (2 == type)
		{
			return new FipsCryptoProvider();
		}
		else if (3 == type)
		{
			return new AlternateCryptoProvider();
		}

		return new DefaultCryptoProvider();
	}

	// Searches for names in the named keys list.
	private boolean containsName(List namedKeys, String name)
	{
		for (int i = 0; i < namedKeys.size(); i++)
		{
			if (NameMatcher.matches(name, (String) namedKeys.get(i)))
			{
				return true;
			}
		}

		return false;
	}

	// Checks if crypto provider supports the capability.
	public boolean isSupported(String name)
	{
		try
		{
			return containsName(listNames(), name);
		}
		catch (Exception ignore)
		{
		}

		return false;
	}

	// Obtains crypto provider name.
	public abstract String getProviderName();

	// Obtains list of supported names.
	public abstract List listNames() throws ProtocolException;

	/**
	 * Returns codec instance by the specified alias.
	 * 
	 * @param alias Alias to lookup.
	 * @return Codec instance or <code>null</code> if item was not found.
	 * @exception ProtocolException Operation failed.
	 */
	public abstract Codec lookupKey(String alias) throws ProtocolException;

	/**
	 * Returns certificate by the specified alias.
	 * 
	 * @param alias Alias to lookup.
	 * @return Certificate instance or <code>null</code> if item was not found.
	 * @exception ProtocolException Operation failed.
	 */
	public abstract DigestBase lookupCert(String alias) throws ProtocolException;

	/**
	 * Returns secret key by the specified key alias.
	 * 
	 * @param alias Alias to lookup.
	 * @return Secret key or <code>null</code> if item was not found.
	 * @exception ProtocolException Operation failed.
	 */
	public abstract SecretKeyEntry lookupSecretKey(String alias) throws ProtocolException;

	/**
	 * Returns public key certificate by the specified alias.
	 * 
	 * @param alias Alias to lookup.
	 * @return Key certificate instance or <code>null</code> if item was not found.
	 * @exception ProtocolException Operation failed.
	 */
	public abstract KeyStoreCertificate lookupCertificate(String alias) throws ProtocolException;

	/**
	 * Returns private key by the specified alias.
	 * 
	 * @param alias Alias to lookup.
	 * @return Private key instance or <code>null</code> if item was not found.
	 * @exception ProtocolException Operation failed.
	 */
	public abstract CipherAlgorithm lookupPrivateKey(String alias) throws ProtocolException;
}
