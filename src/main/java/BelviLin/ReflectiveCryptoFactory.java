/*
 * Crypto provider that loads a class by name, creates it with its no-argument constructor, and
 * reaches its algorithms through reflection on that object. Each lookup calls a named factory
 * method on it with the algorithm name as the single argument and casts the result to the expected
 * type. Any reflection failure surfaces as ProtocolException.
 */
package BelviLin;

import java.util.List;

class ReflectiveCryptoFactory extends CryptoProvider {

   private String algorithmName = "";
   private Object provider2 = null;

   /**
    * Parameter types come from the runtime classes of the arguments, so getMethod finds only a
    * public method declared with exactly those types; null args means a no-argument call. Every
    * exception, including one thrown inside the invoked method, is reported as a missing method.
    */
   private static Object invokeMethod(Object target, String methodName, Object[] args) throws ProtocolException {
      try {
         Class[] types = new Class[0];
         if (args != null) {
            types = new Class[args.length];

            for(int i = 0; i < args.length; ++i) {
               types[i] = args[i].getClass();
            }
         }

         return target.getClass().getMethod(methodName, types).invoke(target, args);
      } catch (Exception e) {
         throw new ProtocolException("Could not call method \"" + methodName + "\": method does not exist.");
      }
   }

   private static Object createAlgorithm(Object target, String methodName, String name, String kind) throws ProtocolException {
      try {
         Object[] args = new Object[]{name};
         return invokeMethod(target, methodName, args);
      } catch (Exception e) {
         // The message wraps the inner ProtocolException's description after the kind label and
         // the algorithm name.
         throw new ProtocolException("Could not create instance of " + kind + " \"" + name + "\": " + EngineException.describe(e));
      }
   }

   private static Object instantiate(Class type) throws Exception {
      return type.newInstance();
   }

   /**
    * algorithmName must be a fully qualified class name; errors from Class.forName and newInstance
    * propagate to the caller.
    */
   public ReflectiveCryptoFactory(String algorithmName) throws Exception {
      this.provider2 = instantiate(Class.forName(algorithmName));
      this.algorithmName = algorithmName;
   }

   @Override
   public String getProviderName() {
      return this.algorithmName;
   }

   @Override
   public List listNames() throws ProtocolException {
      // Returns whatever getAsymmetricAlgorithms yields, cast to List.
      return (List)invokeMethod(this.provider2, "getAsymmetricAlgorithms", null);
   }

   @Override
   public Codec lookupKey(String name) throws ProtocolException {
      return (Codec)createAlgorithm(this.provider2, "getAsymmetricAlgorithm", name, "symmetric algorithm");
   }

   @Override
   public DigestBase lookupCert(String name) throws ProtocolException {
      return (DigestBase)createAlgorithm(this.provider2, "getHashAlgorithm", name, "hash algorithm");
   }

   @Override
   public SecretKeyEntry lookupSecretKey(String name) throws ProtocolException {
      return (SecretKeyEntry)createAlgorithm(this.provider2, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
   }

   @Override
   public KeyStoreCertificate lookupCertificate(String name) throws ProtocolException {
      return (KeyStoreCertificate)createAlgorithm(this.provider2, "getRandomNumberGenerator", name, "random number generator");
   }

   @Override
   public CipherAlgorithm lookupPrivateKey(String name) throws ProtocolException {
      return (CipherAlgorithm)createAlgorithm(this.provider2, "getSymmetricAlgorithm", name, "symmetric algorithm");
   }
}
