// Stand-in for Android's "AndroidKeyStore" JCA provider (the device's hardware-backed key store),
// which Robolectric lacks. Registered with install(), it lets androidx.security's MasterKey and
// EncryptedSharedPreferences (DataStoreSecurityUtil) work on this host; keys live in memory.
package com.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Minimal in-memory stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric
 * lacks. It offers exactly what androidx.security MasterKey + Tink's AndroidKeystoreKmsClient use:
 * KeyStore type "AndroidKeyStore" (load(null), containsAlias, getKey, deleteEntry) and
 * KeyGenerator "AES" initialised with a KeyGenParameterSpec (alias + key size). The secret key is
 * a plain AES SecretKeySpec, so the default providers' AES/GCM/NoPadding can use it.
 */
public final class FakeAndroidKeyStore extends Provider {
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  public FakeAndroidKeyStore() {
    super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore stand-in");
    put("KeyStore.AndroidKeyStore", KeyStoreImpl.class.getName());
    put("KeyGenerator.AES", AesKeyGenerator.class.getName());
  }

  /** Registers it (again): Robolectric may run tests in another sandbox class loader. */
  public static synchronized void install() {
    Provider p = Security.getProvider("AndroidKeyStore");
    if (p != null && p.getClass() == FakeAndroidKeyStore.class) return;
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new FakeAndroidKeyStore());
  }

  public static final class KeyStoreImpl extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
  }

  public static final class AesKeyGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random = new SecureRandom();

    @Override protected void engineInit(SecureRandom r) { throw new UnsupportedOperationException("needs KeyGenParameterSpec"); }
    @Override protected void engineInit(int keySize, SecureRandom r) { throw new UnsupportedOperationException("needs KeyGenParameterSpec"); }
    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) {
      spec = (KeyGenParameterSpec) params;
      if (r != null) random = r;
    }
    @Override protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
      random.nextBytes(bytes);
      SecretKey key = new SecretKeySpec(bytes, "AES");
      KEYS.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }
}
