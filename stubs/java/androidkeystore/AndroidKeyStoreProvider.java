/*
 * A stand-in for the device key store (the "AndroidKeyStore" provider), which the JVM host does
 * not have. Register it before the app runs: Security.addProvider(new AndroidKeyStoreProvider()).
 * It offers a KeyStore and an RSA KeyPairGenerator under that name. Keys are real RSA keys made
 * by the JDK's providers and kept in this process under the alias of the generator's spec.
 */
package androidkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps generated RSA key pairs in a static map shared by every provider and key store instance.
 * Unlike the device key store, entries last only as long as the process, and getKey returns an
 * ordinary JDK private key whose encoding can be read.
 */
public class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    private static final class Entry {
        final KeyPair keyPair;
        final Certificate certificate;
        final Date created = new Date();

        Entry(KeyPair keyPair) {
            this.keyPair = keyPair;
            this.certificate = new KeyCertificate(keyPair.getPublic());
        }
    }

    /** Holds the public key as the device's self-signed certificate would; it carries no signature. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super(NAME);
            this.publicKey = publicKey;
        }

        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        @Override public void verify(PublicKey key) throws SignatureException { throw new SignatureException("no signature"); }
        @Override public void verify(PublicKey key, String sigProvider) throws SignatureException { throw new SignatureException("no signature"); }
        @Override public String toString() { return "KeyCertificate[" + publicKey.getAlgorithm() + "]"; }
        @Override public PublicKey getPublicKey() { return publicKey; }
    }

    /** KeyPairGenerator.getInstance("RSA", "AndroidKeyStore"), initialised with a spec holding the alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("a spec with the key store alias is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Read through reflection, so any spec with getKeystoreAlias (KeyPairGeneratorSpec,
            // KeyGenParameterSpec) works whichever class loader made it.
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
                if (size > 0) keySize = size;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("unsupported spec " + params, e);
            }
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) throw new IllegalStateException("not initialised");
            for (Provider p : Security.getProviders("KeyPairGenerator.RSA")) {
                if (NAME.equals(p.getName())) continue;
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", p);
                    generator.initialize(keySize, random != null ? random : new SecureRandom());
                    KeyPair keyPair = generator.generateKeyPair();
                    ENTRIES.put(alias, new Entry(keyPair));
                    return keyPair;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalStateException("no RSA provider");
        }
    }

    /** KeyStore.getInstance("AndroidKeyStore"): reads the generated keys; load takes no stream. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.keyPair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : new Certificate[]{e.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // The device key store can import keys on newer platform versions, but this stub only
            // holds key pairs made by RsaGenerator.
            throw new KeyStoreException("keys are made by the key pair generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("keys are made by the key pair generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The device key store accepts trusted certificate entries, but this stub refuses them
            // and reports no alias as a certificate entry.
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().certificate.equals(cert)) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device key store cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("the device key store takes no stream");
        }
    }
}
